/*
 * Lists the vendors of one component type as a row of check boxes where only one can be checked at
 * a time. onCreateView reads the type id and looks up any vendor saved in PostPutCustomerQuery's
 * object filters. It then calls getData, which fetches the entries, sorts them by name ignoring
 * case, rebuilds the tags and checks the saved vendor again. Checking a tag unchecks the previous
 * one and passes the pick to the OnConfigureTagSelectListener. A 401 failure renews the access
 * token through LiveData observers and then loads again. Each load's success or failure is logged
 * with the time elapsed since startTime.
 */
package com.emc.mobileapps.elabnavigator.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.adobe.mobile.Config;
import com.emc.mobileapps.elabnavigator.DiasAuthToken;
import com.emc.mobileapps.elabnavigator.DiasTokenRepository;
import com.emc.mobileapps.elabnavigator.DiasTokenViewModel;
import com.emc.mobileapps.elabnavigator.ElabApplication;
import com.emc.mobileapps.elabnavigator.ElabUtils;
import com.emc.mobileapps.elabnavigator.R;
import com.emc.mobileapps.elabnavigator.analytics.ElabAnalytics;
import com.emc.mobileapps.elabnavigator.interfaces.OnConfigureTagSelectListener;
import com.emc.mobileapps.elabnavigator.model.ComponentConfiguredData;
import com.emc.mobileapps.elabnavigator.model.ObjectGroup;
import com.emc.mobileapps.elabnavigator.model.PostPutCustomerQuery;
import com.emc.mobileapps.elabnavigator.net.HttpUtils;
import com.emc.mobileapps.elabnavigator.net.interfaces.OnNetResponseListener;
import com.emc.mobileapps.elabnavigator.utils.DellLyticsUtil;
import com.emc.mobileapps.elabnavigator.widgets.DefaultTagAdapter;
import com.emc.mobileapps.elabnavigator.widgets.TagLayout1;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class VendorFragment extends BaseFragment {
    public static final String TAG = VendorFragment.class.getSimpleName();
    private OnConfigureTagSelectListener mOnConfigureTagSelectListener;
    /**
     * Entries in case-insensitive name order; index j here is also child j of mMainTagLayout,
     * which the check handlers rely on.
     */
    private final List<ComponentConfiguredData> mDatas = new ArrayList();
    private TagLayout1 mMainTagLayout;
    /**
     * Position of the checked tag, or -1 when none is checked; used to uncheck it when another tag
     * is picked.
     */
    private int mCurChooseIndex = -1;
    protected String mTypeId;
    /**
     * Vendor name taken from the saved filter; after each load, the entry with this name is
     * checked.
     */
    private String mSelectedVendorName;
    private DefaultTagAdapter mDefaultTagAdapter;
    /**
     * Static, so its value is shared by every instance. refreshData sets it, and updateStatus
     * clears it once it has checked a match.
     */
    private static String mVendorName;
    /**
     * Positions whose name equals mVendorName; filled during a load and checked afterwards by
     * updateStatus.
     */
    private final ArrayList<Integer> mSelectVendorIndexs = new ArrayList();
    private DiasTokenViewModel diasTokenModel;
    private DiasTokenRepository diasTokenRepository;
    /**
     * Start of the current load, used for the elapsed seconds in logDellLyticsEvent; reset by
     * refreshData and after a token renewal.
     */
    private long startTime = System.currentTimeMillis();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View rootview = inflater.inflate(R.layout.configuration_taglayout,
                null);

        Config.setContext(getActivity().getApplicationContext());
        ElabAnalytics.trackState(getActivity(),"VendorFragment");
        mTypeId = getArguments().getString("type_id");
        // Scoped to the activity, so the view model instance is shared with other fragments in the
        // same activity.
        diasTokenModel = ViewModelProviders.of(getActivity()).get(DiasTokenViewModel.class);
        diasTokenRepository = DiasTokenRepository.getDiasTokenRepository(ElabApplication.getInstance());
        ArrayList<ObjectGroup> objectGroups = PostPutCustomerQuery.getInstance().objectFilters;
        // Stops at the first filter group whose objectTypeId equals this type; if that group has
        // no customChooseIds, nothing is preselected.
        for(int i = 0; i < objectGroups.size(); i++) {
            ObjectGroup objectGroup = objectGroups.get(i);
            if(objectGroup.objectTypeId.equals(this.mTypeId)) {
                if (objectGroup.customChooseIds != null) {
                    this.mSelectedVendorName = objectGroup.customChooseIds.vendorName;
                }
                break;
            }
        }

        mMainTagLayout = rootview.findViewById(R.id.main_taglayout);
        // Called after mMainTagLayout is assigned, because the response callback clears and fills
        // that layout.
        getData();
        return rootview;
    }

    public void setOnConfigureTagSelectListener(OnConfigureTagSelectListener listener) {
        mOnConfigureTagSelectListener = listener;
    }

    /**
     * The type id goes under "type_id", the key onCreateView reads back.
     */
    public static VendorFragment newInstance(String typeId) {
        VendorFragment vendorFragment = new VendorFragment();
        Bundle args = new Bundle();
        args.putString("type_id", typeId);
        vendorFragment.setArguments(args);
        return vendorFragment;
    }
    @Override
    public void getData() {
        // The dialog is closed in both response callbacks and on each failing renewal branch.
        showDialogForLoading();
        // Passes null for vendor, family and model, so the request is filtered only by type id.
        HttpUtils.getComponentTreeInfo(mContext, mTypeId, false, null, null, null, new OnNetResponseListener() {
            @Override
            public void onNetDataResponse(JSONObject res, String response) {

                Log.d(TAG, "res: " + res);
                JSONArray json = res.optJSONArray("content");
                // Clears the entries, the views and the pending indexes so that a reload replaces
                // the earlier results instead of adding to them.
                mDatas.clear();
                mMainTagLayout.removeAllViews();
                mSelectVendorIndexs.clear();
                int selectIndex = -1;
                for (int i = 0; i < json.length(); i++) {
                    JSONObject jsonObject = json.optJSONObject(i);
                    ComponentConfiguredData itemData = new ComponentConfiguredData();
                    String name = jsonObject.optString("name");
                    String typeId = jsonObject.optString("id");
                    itemData.name = name;
                    itemData.componentTypeId = typeId;
                    mDatas.add(itemData);
                    // The list is re-sorted after each add, so it ends in case-insensitive name
                    // order: "emc", "Dell", "brocade" becomes "brocade", "Dell", "emc".
                    Collections.sort(mDatas, new VendorNameComparator());
                }

                // With duplicate names, the last matching index wins for mCurChooseIndex, and
                // every index matching mVendorName is collected.
                for (int j = 0; j < mDatas.size(); j++) {
                    ComponentConfiguredData componentConfiguredData = mDatas.get(j);
                    if (componentConfiguredData.getName().equals(mSelectedVendorName)) {
                        mCurChooseIndex = j;
                        selectIndex = j;
                    }
                    if (mVendorName != null && componentConfiguredData.getName().equals(mVendorName)) {
                        mSelectVendorIndexs.add(j);
                    }
                }

                // The adapter is built from the sorted list, so tag j shows mDatas.get(j).
                mDefaultTagAdapter = new DefaultTagAdapter(mDatas, mContext);
                cancelDialogForLoading();
                mMainTagLayout.setAdapter(mDefaultTagAdapter);
                // Checked after setAdapter so that the child views already exist.
                if (selectIndex != -1) {
                    ((CheckBox) mMainTagLayout.getChildAt(selectIndex)).setChecked(true);
                }

                // Applies any vendor name that refreshData left pending.
                updateStatus();

                mMainTagLayout.setOnItemCheckListener(new TagLayout1.OnItemCheckListener() {
                    @Override
                    public void onItemCheck(ViewGroup parent, CompoundButton child, int pos, boolean check) {
                        // Sorting again keeps pos aligned with the same name order the adapter was
                        // built from.
                        Collections.sort(mDatas, new VendorNameComparator());
                        ComponentConfiguredData tempData = mDatas.get(pos);
                        if (check) {
                            // Keeps a single selection: the earlier tag is unchecked unless it is
                            // the one just checked.
                            if (mCurChooseIndex != -1 && pos != mCurChooseIndex) {
                                ((CheckBox) mMainTagLayout.getChildAt(mCurChooseIndex)).setChecked(false);
                            }
                            mCurChooseIndex = pos;
                            mSelectedVendorName = tempData.name;
                        }
                        // The listener gets both checks and unchecks, along with the entry's name
                        // and id.
                        if (mOnConfigureTagSelectListener != null) {
                            mOnConfigureTagSelectListener.OnTagSelect(pos, tempData.name, tempData.componentTypeId, check);
                        }
                    }
                });
                logDellLyticsEvent(200, "Load Success");
            }

            @Override
            public void onNetFailResponse(Context context, String msg, int errorCode) {
                // The dialog is closed first; on a 401 the retried getData shows it again.
                cancelDialogForLoading();
                logDellLyticsEvent(400, "Load Failed");
                // On a 401, the token is renewed and the data refetched; other errors go to the
                // base listener's handling.
                if(errorCode == HttpURLConnection.HTTP_UNAUTHORIZED)
                {
                    renewDiasAuthToken();
                    return;
                }
                super.onNetFailResponse(context, msg, errorCode);
            }
        });
    }
    private void logDellLyticsEvent(int code, String message) {
        float seconds = ElabUtils.toSeconds(System.currentTimeMillis() - startTime);
        String dateTime = ElabUtils.getDate(new Date(startTime));
        DellLyticsUtil.logEvent(
                100181824,
                "load",
                "load_view",
                dateTime,
                code, message, seconds, message);
    }
    /**
     * Orders by name ignoring case, so "apple" comes before "Banana".
     */
    private class VendorNameComparator implements Comparator<ComponentConfiguredData> {

        @Override
        public int compare(ComponentConfiguredData lhs, ComponentConfiguredData rhs) {
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    }
    /**
     * Works in two stages: it reads the stored token, asks the view model to renew it, and then
     * waits for the renewed value. Each observer removes itself on its first callback, so each
     * stage runs once. With a null stored token, nothing further happens.
     */
    public void renewDiasAuthToken()
    {
        final LiveData<DiasAuthToken> diasToken = diasTokenRepository.getDiasToken();
        diasToken.observe(getActivity(), new Observer<DiasAuthToken>() {
            @Override
            public void onChanged(final DiasAuthToken diasAuthToken) {
                diasToken.removeObserver(this);
                if(diasAuthToken!=null)
                {
                    try {
                        // When offline, no renewal is attempted and a toast is shown instead.
                        if(ElabUtils.isInternetConnected(getActivity())) {
                            diasTokenModel.renewDiasToken(diasAuthToken);
                            final LiveData<String> renewToken = diasTokenModel.getRenewToken();
                            renewToken.observe(getActivity(), new Observer<String>() {
                                @Override
                                public void onChanged(String accessTokenType) {
                                    renewToken.removeObserver(this);
                                    try {
                                        // A non-empty token is saved both in the application and
                                        // in shared preferences before reloading; an empty one
                                        // logs the user out.
                                        if (StringUtils.isNotEmpty(accessTokenType)) {
                                            ElabApplication.setAccessToken(accessTokenType);
                                            ElabApplication.getElabSharedPreferences().setSavedDiasToken(accessTokenType);
                                            // Restarts the timer so the retried load is measured
                                            // on its own.
                                            startTime = System.currentTimeMillis();
                                            getData();
                                        } else {
                                            cancelDialogForLoading();
                                            ElabUtils.showToastMessage(getActivity(), "Something went wrong!");
                                            ElabUtils.LogoutUser(getActivity(), diasAuthToken);

                                        }

                                    } catch (Exception e) {
                                        cancelDialogForLoading();
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }else {
                            cancelDialogForLoading();
                            ElabUtils.showToastMessage(getActivity(), "Check internet connection");
                        }
                    } catch (Exception e) {
                        cancelDialogForLoading();
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Stores the vendor to check after the next load, clears the current choice, and then reloads.
     */
    public void refreshData(String vendorName) {
        startTime = System.currentTimeMillis();
        mVendorName = vendorName;
        mCurChooseIndex = -1;
        getData();
    }
    /**
     * Checks each pending index. mCurChooseIndex ends on the last one, and mVendorName is cleared
     * so later loads do not apply it again.
     */
    public void updateStatus() {
        for (int i = 0; i < mSelectVendorIndexs.size(); i++) {
            int pos = mSelectVendorIndexs.get(i);
            ((CheckBox) mMainTagLayout.getChildAt(pos)).setChecked(true);
            mVendorName = null;
            mCurChooseIndex = pos;
        }
    }

}
