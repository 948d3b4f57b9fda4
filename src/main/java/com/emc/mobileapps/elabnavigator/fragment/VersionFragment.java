/*
 * Shows the versions available under a chosen vendor, family and model of a component type as tags
 * that allow several checks at once. The chosen versions are kept in a CustomChooseIds object that
 * is passed in with setCustomChooseIds. That object must be set before a load's response arrives,
 * because the response and the check handler both read and update it. getData fetches the filtered
 * entries, sorts them by name, and checks those whose ids are already in CustomChooseIds.
 * refreshData compares the new parent ids with the current ones; if any differ, it clears the tags
 * and the chosen versions before reloading. A 401 failure renews the access token and retries, and
 * every load result is logged with its elapsed time.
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
import com.emc.mobileapps.elabnavigator.model.CustomChooseIds;
import com.emc.mobileapps.elabnavigator.net.HttpUtils;
import com.emc.mobileapps.elabnavigator.net.interfaces.OnNetResponseListener;
import com.emc.mobileapps.elabnavigator.net.utils.ToastUitl;
import com.emc.mobileapps.elabnavigator.utils.DellLyticsUtil;
import com.emc.mobileapps.elabnavigator.utils.Util;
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

public class VersionFragment extends BaseFragment {
    public static final String TAG = VersionFragment.class.getSimpleName();
    protected String mTypeId;
    /**
     * Parent filters sent with each request; replaced by refreshData when any of them changes.
     */
    protected String mVendorId;
    protected String mFamilyId;
    protected String mModelId;
    private boolean mIsNeed ;
    private ArrayList<String> mVersionIds;
    private OnConfigureTagSelectListener mOnConfigureTagSelectListener;
    /**
     * Entries in case-insensitive name order; index j matches child j of mMainTagLayout.
     */
    private List<ComponentConfiguredData> mDatas = new ArrayList<ComponentConfiguredData>();
    private TagLayout1 mMainTagLayout;
    private int mCurChooseIndex = -1;
    private DefaultTagAdapter mDefaultTagAdapter;
    /**
     * Holds the chosen version ids and names; updated by the check handler and updateStatus and
     * cleared by refreshData.
     */
    private CustomChooseIds mCustomChooseIds;
    /**
     * Positions of entries whose ids are already chosen; rebuilt on each load.
     */
    private ArrayList<Integer> mSelectVersionIndexs = new ArrayList<Integer>();
    private DiasTokenViewModel diasTokenModel;
    private DiasTokenRepository diasTokenRepository;
    /**
     * Start of the current load, used for elapsed time; reset by refreshData and after a token
     * renewal.
     */
    private long startTime = System.currentTimeMillis();

    private String record_type;
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View rootview = inflater.inflate(R.layout.configuration_taglayout, null);
        Config.setContext(getActivity().getApplicationContext());
        ElabAnalytics.trackState(getActivity(),"VersionFragment");
        mTypeId = getArguments().getString("type_id");
        // The key "vendro_id" has to match the one newInstance writes.
        mVendorId = getArguments().getString("vendro_id");
        mFamilyId = getArguments().getString("family_id");
        mModelId = getArguments().getString("model_id");
        mIsNeed = getArguments().getBoolean("is_need");
        mVersionIds = getArguments().getStringArrayList("version_ids");
        record_type = getArguments().getString("record_type");
        mMainTagLayout = rootview.findViewById(R.id.main_taglayout);
        diasTokenModel = ViewModelProviders.of(getActivity()).get(DiasTokenViewModel.class);
        diasTokenRepository = DiasTokenRepository.getDiasTokenRepository(ElabApplication.getInstance());
        // Called after mMainTagLayout is assigned, since the response fills it.
        getData();
        return rootview;
    }
    public void setOnConfigureTagSelectListener(OnConfigureTagSelectListener listener) {
        mOnConfigureTagSelectListener = listener;
    }
    /**
     * With current ids V1/F1/M1, a call with V1/F1/M2 counts as a change: the tags and chosen
     * versions are cleared and the load uses M2. A call with the same three ids reloads but keeps
     * the choices.
     */
    public void refreshData(String vendorId, String familyId, String modelId) {
        startTime = System.currentTimeMillis();
        boolean isFilterChange = isDataChanged(vendorId, familyId, modelId);
        if (isFilterChange) {
            clearVersionUI();
            mCurChooseIndex = -1;
            mVendorId = vendorId;
            mFamilyId = familyId;
            mModelId = modelId;
            mCustomChooseIds.clearVersion();
            getData();

        } else {
            getData();
        }

    }

    public boolean isDataChanged(String vendorId, String familyId, String modelId) {
        // Reports no change only when all three ids equal the current ones.
        if (vendorId.equals(mVendorId) && familyId.equals(mFamilyId) && modelId.equals(mModelId)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Each value goes under the argument key that onCreateView reads back.
     */
    public static VersionFragment newInstance(String typeId, String vendroId, String familyId, String modelId, ArrayList<String> versionIds,
                                              String recordType, boolean isNeed) {
        VersionFragment versionFragment = new VersionFragment();
        Bundle args = new Bundle();
        args.putString("model_id", modelId);
        args.putString("type_id", typeId);
        args.putString("vendro_id", vendroId);
        args.putString("family_id", familyId);
        args.putBoolean("is_need", isNeed);
        args.putStringArrayList("version_ids", versionIds);
        args.putString("record_type", recordType);
        versionFragment.setArguments(args);
        return versionFragment;
    }

    public void setCustomChooseIds(CustomChooseIds customChooseIds) {
        mCustomChooseIds = customChooseIds;
    }
    public void getData() {
        showDialogForLoading();
        // Unlike the vendor list, this request is narrowed by vendor, family and model.
        HttpUtils.getComponentTreeInfo(mContext, mTypeId, false, mVendorId, mFamilyId, mModelId, new OnNetResponseListener() {
            @Override
            public void onNetDataResponse(JSONObject res, String response) {
                Log.d(TAG, "res: " + res);
                JSONArray json = res.optJSONArray("content");
                mDatas.clear();

                mMainTagLayout.removeAllViews();
                mSelectVersionIndexs.clear();
                // Clearing the list before this loop makes a reload replace the earlier results;
                // sorting after each add leaves the list in case-insensitive name order.
                for (int i = 0; i < json.length(); i ++) {
                    JSONObject jsonObject = json.optJSONObject(i);
                    ComponentConfiguredData itemData = new ComponentConfiguredData();
                    String name = jsonObject.optString("name");
                    String componentTypeId = jsonObject.optString("id");
                    itemData.name = name;
                    itemData.componentTypeId = componentTypeId;
                    mDatas.add(itemData);
                    Collections.sort(mDatas,new VersionNameComparator());
                }

                for (int j = 0; j < mDatas.size(); j++) {
                    ComponentConfiguredData componentConfiguredData = mDatas.get(j);
                    // An entry is preselected when its id is among the already chosen version ids,
                    // which keeps choices across reloads.
                    if (mCustomChooseIds.getVersionIds().contains(componentConfiguredData.componentTypeId)) {
                        mSelectVersionIndexs.add(j);
                    }
                }
                // The adapter is given the sorted list and the preselected positions.
                mDefaultTagAdapter = new DefaultTagAdapter(mDatas, mContext ,mSelectVersionIndexs);
                cancelDialogForLoading();
                mMainTagLayout.setAdapter(mDefaultTagAdapter);

                // Checks the preselected tags and adds their ids and names to the chosen set
                // again.
                updateStatus();
                mMainTagLayout.setOnMultipleItemCheckListener(new TagLayout1.OnItemMultiCheckListener() {
                    @Override
                    public void onItemCheck(ViewGroup parent, CompoundButton child, int pos, boolean check) {
                        // Sorting again keeps pos pointing to the same entry the adapter shows at
                        // that position.
                        Collections.sort(mDatas, new VersionNameComparator());
                        ComponentConfiguredData tempData = mDatas.get(pos);
                        // A check adds the entry's id and name to the chosen set; an uncheck
                        // removes both.
                        if (check) {
                            mCustomChooseIds.addVersionId(tempData.componentTypeId);
                            mCustomChooseIds.addVersionNames(tempData.name);
                        } else {
                            mCustomChooseIds.removeVersionId(tempData.componentTypeId);
                            mCustomChooseIds.removeVersionName(tempData.name);
                        }
                        // The limit message is shown only on an uncheck, and only when the number
                        // of chosen names equals TagLayout1.MAX_MULTI_CHECKED.
                        if (mCustomChooseIds.getVersionNamesLength()==TagLayout1.MAX_MULTI_CHECKED) {
                            final String errorMessage = Util.getMaximumLimitMsg(TagLayout1.MAX_MULTI_CHECKED);
                            if (!check) {
                                ToastUitl.showShort(mContext,errorMessage);
                            }
                        }
                        // The listener gets every check and uncheck with the entry's position,
                        // name and id.
                        if (mOnConfigureTagSelectListener != null ) {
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
                100181827,
                "load",
                "load_view",
                dateTime,
                code, message, seconds, message);
    }

    /**
     * Works in two stages: it reads the stored token, asks the view model to renew it, and then
     * waits for the renewed value. Each observer removes itself after one callback. A null stored
     * token ends the process without retrying.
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
                        // When offline, no renewal is attempted and a toast is shown.
                        if(ElabUtils.isInternetConnected(getActivity())) {
                            diasTokenModel.renewDiasToken(diasAuthToken);
                            final LiveData<String> renewToken = diasTokenModel.getRenewToken();
                            renewToken.observe(getActivity(), new Observer<String>() {
                                @Override
                                public void onChanged(String accessTokenType) {
                                    renewToken.removeObserver(this);
                                    try {
                                        // A non-empty token is saved both in the application and
                                        // in shared preferences, and the timer restarts before the
                                        // reload; an empty one logs the user out.
                                        if (StringUtils.isNotEmpty(accessTokenType)) {
                                            ElabApplication.setAccessToken(accessTokenType);
                                            ElabApplication.getElabSharedPreferences().setSavedDiasToken(accessTokenType);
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
                        }
                        else {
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
     * Checks each preselected tag and records its id and name in the chosen set. mCurChooseIndex
     * ends on the last one.
     */
    public void updateStatus() {
        for (int i = 0; i < mSelectVersionIndexs.size(); i++) {
            int pos = mSelectVersionIndexs.get(i);
            Log.e("minrui", "pos=" + pos);
            ((CheckBox) mMainTagLayout.getChildAt(pos)).setChecked(true);
            String componentTypeId = mDatas.get(pos).componentTypeId;
            mCurChooseIndex = pos;
            mCustomChooseIds.addVersionId(componentTypeId);
            String versionName = mDatas.get(pos).name;
            mCustomChooseIds.addVersionNames(versionName);
        }
    }

    /**
     * Acts only after a load has created an adapter. It empties the list, the views and the
     * indexes, and sets an empty adapter with no preselection. Any exception is printed and
     * ignored.
     */
    public void clearVersionUI() {
        try {
            if (mDatas != null
                    && mDefaultTagAdapter != null
                    && mMainTagLayout != null
                    && mSelectVersionIndexs != null) {
                mDatas.clear();
                mMainTagLayout.removeAllViews();
                mSelectVersionIndexs.clear();
                mDefaultTagAdapter = new DefaultTagAdapter(mDatas, mContext);
                mMainTagLayout.setAdapter(mDefaultTagAdapter);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Orders by name ignoring case, so "v10" and "V10" sort together.
     */
    private class VersionNameComparator implements Comparator<ComponentConfiguredData> {

        @Override
        public int compare(ComponentConfiguredData lhs, ComponentConfiguredData rhs) {
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    }

}
