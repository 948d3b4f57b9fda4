/*
 * Loads the families for one component type and vendor from the network and shows them as
 * checkable tags, sorted by name without regard to case. The selection is kept in a shared
 * CustomChooseIds. onCreateView reads the creation arguments and calls getData. A successful
 * response rebuilds the list, finds which entries match family ids already chosen, binds a fresh
 * adapter, re-checks those tags in updateStatus and then attaches the tap listener. A 401 failure
 * renews the auth token and calls getData again. setCustomChooseIds must be called before any
 * response arrives or refreshData runs, because both use it without a null check.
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

public class FamilyFragment extends BaseFragment {
    public static final String TAG = FamilyFragment.class.getSimpleName();

    /**
     * Backing list handed to the adapter and kept sorted by name, so an index here matches the tag
     * at the same position in mMainTagLayout.
     */
    private final List<ComponentConfiguredData> mDatas = new ArrayList<>();
    private TagLayout1 mMainTagLayout;

    /**
     * Position of the tag currently chosen, or -1 when none is; reset to -1 when the vendor
     * changes.
     */
    private int mCurChooseIndex = -1;

    private DefaultTagAdapter mDefaultTagAdapter;

    // 接口
    private OnConfigureTagSelectListener mOnConfigureTagSelectListener;

    private CustomChooseIds mCustomChooseIds; // 选的机型id集合
    protected String mTypeId;
    protected String mVendorId;
    private boolean mIsNeed;
    private ArrayList<String> mVersionIds;
    private String record_type;
    /**
     * Positions in mDatas whose ids are already in the shared family id set; rebuilt on each
     * response.
     */
    private final ArrayList<Integer> mSelectFamilyIndexs = new ArrayList<>(); // 选中id集合

    private DiasTokenViewModel diasTokenModel;
    private DiasTokenRepository diasTokenRepository;
    /**
     * Overwritten for each entry in a response, so it ends up holding the "model" array of the
     * last entry.
     */
    private JSONArray models;
    /**
     * Start of the current load, used to time it for the analytics event; reset on refresh and
     * after token renewal.
     */
    private long startTime = System.currentTimeMillis();

    public FamilyFragment() {

    }

    private final TagLayout1.OnItemCheckListener mOnTagItemClickListener = new TagLayout1.OnItemCheckListener() {
        @Override
        public void onItemCheck(ViewGroup parent, CompoundButton childView, int position, boolean checked) {
            // Collections.sort is stable, so sorting the already sorted list again keeps the
            // order, and position still picks the tag that was tapped.
            Collections.sort(mDatas, new FamilyNameComparator());
            ComponentConfiguredData family = mDatas.get(position);
            Log.e("tagdebug", "check=" + checked + " id=" + family.componentTypeId);
            // In single-choice mode, tapping a different tag unchecks the one chosen before. For
            // example, with tag 1 chosen, tapping tag 3 clears tag 1 and sets the index to 3.
            if (mIsNeed) {
                if (mCurChooseIndex != -1 && position != mCurChooseIndex) {
                    CheckBox check = (CheckBox) mMainTagLayout.getChildAt(mCurChooseIndex);
                    check.setChecked(false);
                }
                mCurChooseIndex = position;
            }
            if (mOnConfigureTagSelectListener != null) {
                mOnConfigureTagSelectListener.OnTagSelect(position, family.name, family.componentTypeId, checked);
                // A new family makes any model and version chosen below it stale, so those names
                // are cleared. This runs whether the tag was checked or unchecked, and only when a
                // listener is set.
                mCustomChooseIds.familyName = family.name;
                mCustomChooseIds.modelName = null;
                mCustomChooseIds.versionName = null;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.configuration_taglayout, null);

        // Gives the analytics library an application context before the state is tracked.
        Config.setContext(getActivity().getApplicationContext());
        ElabAnalytics.trackState(getActivity(), "FamilyFragment");
        // Arguments come from newInstance; getArguments() is null for an instance built any other
        // way, and these calls would then throw.
        mTypeId = getArguments().getString("type_id");
        mVendorId = getArguments().getString("vendor_id");
        mIsNeed = getArguments().getBoolean("is_need");
        mVersionIds = getArguments().getStringArrayList("version_ids");
        record_type = getArguments().getString("record_type");

        mMainTagLayout = rootView.findViewById(R.id.main_taglayout);
        // Scoped to the activity, so other fragments in the same activity share this view model.
        diasTokenModel = ViewModelProviders.of(getActivity()).get(DiasTokenViewModel.class);
        diasTokenRepository = DiasTokenRepository.getDiasTokenRepository(ElabApplication.getInstance());
        getData();
        return rootView;
    }

    public void refreshData(String vendorId) {
        startTime = System.currentTimeMillis();
        // vendorId must not be null. A different vendor clears the tags, the chosen index and all
        // stored choices before fetching. The same vendor keeps them, so updateStatus re-checks
        // the earlier picks.
        if (!vendorId.equals(mVendorId)) {
            clearFamilyUI();
            // 不同的vendor, 都要清除原来的选中
            mCurChooseIndex = -1;
            mVendorId = vendorId;
            mCustomChooseIds.removeAll();
            getData();
        } else {
            getData();
        }
    }

    public void setOnConfigureTagSelectListener(OnConfigureTagSelectListener listener) {
        mOnConfigureTagSelectListener = listener;
    }

    public void setCustomChooseIds(CustomChooseIds customChooseIds) {
        mCustomChooseIds = customChooseIds;
    }

    /**
     * Factory that packs the arguments onCreateView reads back under the same keys.
     */
    public static FamilyFragment newInstance(String type_id, String vendor_id, boolean isNeed, ArrayList<String> versionIds, String record_type) {
        FamilyFragment familyFragment = new FamilyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type_id", type_id);
        bundle.putString("vendor_id", vendor_id);
        bundle.putBoolean("is_need", isNeed);
        bundle.putStringArrayList("version_ids", versionIds);
        bundle.putString("record_type", record_type);
        familyFragment.setArguments(bundle);
        return familyFragment;
    }

    @Override
    public void getData() {
        // The loading dialog is closed on success, on failure, and on every outcome of token
        // renewal.
        showDialogForLoading();
        HttpUtils.getComponentTreeInfo(mContext, mTypeId, true, mVendorId, null, null, new OnNetResponseListener() {
            @Override
            public void onNetDataResponse(JSONObject res, String response) {
                Log.d(TAG, "res: " + res);
                // Expects the response to carry a "content" array of objects with "name", "id" and
                // "model" fields; optString gives "" for a missing name or id.
                JSONArray array = res.optJSONArray("content");
                mDatas.clear();
                mSelectFamilyIndexs.clear();
                mMainTagLayout.removeAllViews();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    ComponentConfiguredData componentData = new ComponentConfiguredData();
                    componentData.name = jsonObject.optString("name");
                    componentData.componentTypeId = jsonObject.optString("id");
                    models = jsonObject.optJSONArray("model");
                    mDatas.add(componentData);
                    // Sorting after each add leaves the list ordered by name without regard to
                    // case. For example, "beta" and then "Alpha" gives Alpha, beta.
                    Collections.sort(mDatas, new FamilyNameComparator());
                }
                // 找到选中的firendly名字
                for (int i = 0; i < mDatas.size(); ++i) {
                    if (mCustomChooseIds.getFamilyIds().contains(mDatas.get(i).componentTypeId)) {
                        mSelectFamilyIndexs.add(i);
                    }
                }
                mDefaultTagAdapter = new DefaultTagAdapter(mDatas, mContext);
                cancelDialogForLoading();
                // The adapter must be set before updateStatus, because updateStatus reads the tag
                // views by index.
                mMainTagLayout.setAdapter(mDefaultTagAdapter);
                updateStatus();
                mMainTagLayout.setOnItemCheckListener(mOnTagItemClickListener);
                logDellLyticsEvent(200, "Load Success");
            }

            @Override
            public void onNetFailResponse(Context context, String response, int errCode) {
                cancelDialogForLoading();
                logDellLyticsEvent(400, "Load Failed");
                // An unauthorized response triggers a token renewal, which calls getData again
                // when it succeeds.
                if (errCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    renewDiasAuthToken();
                } else {
                    // Other errors go to the base handling of OnNetResponseListener.
                    super.onNetFailResponse(context, response, errCode);
                }

            }
        });
    }

    private void logDellLyticsEvent(int status, String message) {
        // Time in seconds since startTime, so it covers any token renewal that came before this
        // load.
        int totalTime = ElabUtils.toSeconds(System.currentTimeMillis() - startTime);
        // The message is passed in two argument positions.
        DellLyticsUtil.logEvent(100181825, "load", "load_view",
                ElabUtils.getDate(new Date(startTime)), status, message, totalTime, message);
    }

    private class FamilyNameComparator implements Comparator<ComponentConfiguredData> {
        @Override
        public int compare(ComponentConfiguredData o1, ComponentConfiguredData o2) {
            // Compares names without regard to case; this order decides tag positions everywhere
            // in this class.
            return o1.getName().compareToIgnoreCase(o2.getName());
        }
    }

    public void renewDiasAuthToken() {
        // Each observer removes itself on its first delivery, so each step runs only once per
        // renewal. If there is no stored token, nothing further happens.
        final LiveData<DiasAuthToken> diasToken = diasTokenRepository.getDiasToken();
        diasToken.observe(getActivity(), new Observer<DiasAuthToken>() {
            @Override
            public void onChanged(DiasAuthToken diasAuthToken) {
                diasToken.removeObserver(this);
                if (diasAuthToken != null) {
                    try {
                        // When offline, no renewal is tried and the user is told to check the
                        // connection.
                        if (ElabUtils.isInternetConnected(getActivity())) {
                            diasTokenModel.renewDiasToken(diasAuthToken);
                            final LiveData<String> renewToken = diasTokenModel.getRenewToken();
                            renewToken.observe(getActivity(), new Observer<String>() {
                                @Override
                                public void onChanged(String token) {
                                    renewToken.removeObserver(this);
                                    try {
                                        // A non-empty renewed token is stored both in the
                                        // application and in preferences, the timer restarts and
                                        // the load is retried. An empty token logs the user out
                                        // with the stored token.
                                        if (StringUtils.isNotEmpty(token)) {
                                            ElabApplication.setAccessToken(token);
                                            ElabApplication.getElabSharedPreferences().setSavedDiasToken(token);
                                            startTime = System.currentTimeMillis();
                                            getData();
                                        } else {
                                            cancelDialogForLoading();
                                            ElabUtils.showToastMessage(getActivity(), "Something went wrong!");
                                            ElabUtils.LogoutUser(getActivity(),diasAuthToken);
                                        }
                                    } catch (Exception e) {
                                        cancelDialogForLoading();
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } else {
                            cancelDialogForLoading();
                            ElabUtils.showToastMessage(getActivity(),"Check internet connection");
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
     * Re-checks each earlier choice and writes its id and name back to the shared choices.
     * mCurChooseIndex and familyName end up at the last index. For example, indices [0, 2] leave
     * the index at 2.
     */
    public void updateStatus() {
        // mSelectFamilyIndexs 之前的选择的friendlyindex
        for (int i = 0; i < mSelectFamilyIndexs.size(); i++) {
            int pos = mSelectFamilyIndexs.get(i);
            CheckBox check = (CheckBox) mMainTagLayout.getChildAt(pos);
            check.setChecked(true);
            mCurChooseIndex = pos;
            String familyId = mDatas.get(pos).componentTypeId;
            mCustomChooseIds.addFamilyId(familyId);
            mCustomChooseIds.familyName = mDatas.get(pos).name;
        }
    }

    public void clearFamilyUI() {
        try {
            // Does nothing until an adapter exists, which only happens after the first successful
            // load.
            if (mDatas != null && mDefaultTagAdapter != null && mMainTagLayout != null && mSelectFamilyIndexs != null) {
                mDatas.clear();
                mMainTagLayout.removeAllViews();
                mSelectFamilyIndexs.clear();
                // Binding a new adapter over the emptied list leaves the layout with no tags until
                // the next response.
                mDefaultTagAdapter = new DefaultTagAdapter(mDatas, mContext);
                mMainTagLayout.setAdapter(mDefaultTagAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
