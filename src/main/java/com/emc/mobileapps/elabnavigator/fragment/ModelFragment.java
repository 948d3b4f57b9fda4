/*
 * Loads the models under one type, vendor and family from the component tree service and shows
 * them as checkable tags sorted by name, recording choices in a shared CustomChooseIds. getData
 * fetches and rebuilds the tags, then re-checks the models whose ids CustomChooseIds already
 * holds. refreshData reloads, first dropping those choices when vendor or family changed. Tag
 * checks go to OnConfigureTagSelectListener, and in required mode the previous check is cleared so
 * one model stays checked. A 401 reply starts renewDiasAuthToken, which stores a renewed token and
 * calls getData again; setCustomChooseIds must be called before any data arrives.
 */
package com.emc.mobileapps.elabnavigator.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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

/**
 * The models of the chosen vendor and family. A required component takes one model; an optional one
 * may take several (the version level is then skipped).
 */
public class ModelFragment extends BaseFragment {
    public static final String TAG = ModelFragment.class.getSimpleName();

    /**
     * Backing list of the tags, kept sorted case-insensitively by name, so a tag position is also
     * an index into this list.
     */
    private final List<ComponentConfiguredData> mDatas = new ArrayList<>();
    private TagLayout1 mMainTagLayout;

    /**
     * Position of the currently chosen tag in required mode, or -1 when none is chosen.
     */
    private int mCurChooseIndex = -1;

    private DefaultTagAdapter mDefaultTagAdapter;

    private OnConfigureTagSelectListener mOnConfigureTagSelectListener;

    private CustomChooseIds mCustomChooseIds;
    protected String mTypeId;
    protected String mVendorId;
    protected String mFamilyId;
    private boolean mIsNeed;
    private ArrayList<String> mVersionIds;
    private String record_type;
    /**
     * Positions in mDatas of models chosen earlier, collected by getData for updateStatus to
     * check.
     */
    private final ArrayList<Integer> mSelectModelIndexs = new ArrayList<>();

    private DiasTokenViewModel diasTokenModel;
    private DiasTokenRepository diasTokenRepository;
    /**
     * Set at construction and reset by refreshData and by a retry after token renewal. The load
     * event measures elapsed time from it.
     */
    private long startTime = System.currentTimeMillis();

    public ModelFragment() {

    }

    private final TagLayout1.OnItemCheckListener mOnTagItemClickListener = new TagLayout1.OnItemCheckListener() {
        @Override
        public void onItemCheck(ViewGroup parent, CompoundButton childView, int position, boolean checked) {
            // Re-sorting before indexing keeps position matched to the order in which getData
            // built the tags.
            Collections.sort(mDatas, new ModelNameComparator());
            ComponentConfiguredData model = mDatas.get(position);
            Log.e("tagdebug", "check=" + checked + " id=" + model.componentTypeId);
            if (mIsNeed) {
                // Required mode allows one choice: checking a different tag first unchecks the one
                // at mCurChooseIndex.
                if (mCurChooseIndex != -1 && position != mCurChooseIndex) {
                    CheckBox check = (CheckBox) mMainTagLayout.getChildAt(mCurChooseIndex);
                    check.setChecked(false);
                }
                mCurChooseIndex = position;
            }
            if (mOnConfigureTagSelectListener != null) {
                // The chosen model name is recorded, and the version name cleared, only when a
                // listener is set.
                mOnConfigureTagSelectListener.OnTagSelect(position, model.name, model.componentTypeId, checked);
                mCustomChooseIds.modelName = model.name;
                mCustomChooseIds.versionName = null;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.configuration_taglayout, null);

        Config.setContext(getActivity().getApplicationContext());
        ElabAnalytics.trackState(getActivity(), "ModelFragment");
        // These keys must match the ones newInstance writes. The arguments are required and are
        // read on every view creation.
        mTypeId = getArguments().getString("type_id");
        mVendorId = getArguments().getString("vendor_id");
        mFamilyId = getArguments().getString("family_id");
        mIsNeed = getArguments().getBoolean("is_need");
        mVersionIds = getArguments().getStringArrayList("version_ids");
        record_type = getArguments().getString("record_type");

        mMainTagLayout = rootView.findViewById(R.id.main_taglayout);
        // Scoped to the hosting activity, so it lives as long as that activity rather than as long
        // as this view.
        diasTokenModel = ViewModelProviders.of(getActivity()).get(DiasTokenViewModel.class);
        diasTokenRepository = DiasTokenRepository.getDiasTokenRepository(ElabApplication.getInstance());
        getData();
        return rootView;
    }

    public void refreshData(String vendorId, String familyId) {
        startTime = System.currentTimeMillis();
        // A change of vendor or family empties the tags and the stored model ids before reloading.
        // The same pair only reloads and keeps the earlier choices.
        if (!TextUtils.equals(vendorId, mVendorId) || !TextUtils.equals(familyId, mFamilyId)) {
            clearModelUI();
            // another vendor or family: the models chosen before do not apply
            mCurChooseIndex = -1;
            mVendorId = vendorId;
            mFamilyId = familyId;
            mCustomChooseIds.clearModel();
            getData();
        } else {
            getData();
        }
    }

    public void setOnConfigureTagSelectListener(OnConfigureTagSelectListener listener) {
        mOnConfigureTagSelectListener = listener;
    }

    /**
     * The caller's object is kept rather than copied, so choices recorded here are seen by whoever
     * passed it in.
     */
    public void setCustomChooseIds(CustomChooseIds customChooseIds) {
        mCustomChooseIds = customChooseIds;
    }

    /**
     * Packs every parameter under the keys that onCreateView reads; versionIds and record_type are
     * stored alongside the ids.
     */
    public static ModelFragment newInstance(String type_id, String vendor_id, String family_id, boolean isNeed, ArrayList<String> versionIds, String record_type) {
        ModelFragment modelFragment = new ModelFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type_id", type_id);
        bundle.putString("vendor_id", vendor_id);
        bundle.putString("family_id", family_id);
        bundle.putBoolean("is_need", isNeed);
        bundle.putStringArrayList("version_ids", versionIds);
        bundle.putString("record_type", record_type);
        modelFragment.setArguments(bundle);
        return modelFragment;
    }

    @Override
    public void getData() {
        showDialogForLoading();
        HttpUtils.getComponentTreeInfo(mContext, mTypeId, false, mVendorId, mFamilyId, null, new OnNetResponseListener() {
            @Override
            public void onNetDataResponse(JSONObject res, String response) {
                Log.d(TAG, "res: " + res);
                JSONArray array = res.optJSONArray("content");
                // Rebuilds everything from the reply: earlier data, preselected positions and tag
                // views are cleared before the content array is read.
                mDatas.clear();
                mSelectModelIndexs.clear();
                mMainTagLayout.removeAllViews();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    ComponentConfiguredData componentData = new ComponentConfiguredData();
                    componentData.name = jsonObject.optString("name");
                    componentData.componentTypeId = jsonObject.optString("id");
                    mDatas.add(componentData);
                    // Sorting after each add leaves the list in the same name order that the click
                    // listener relies on.
                    Collections.sort(mDatas, new ModelNameComparator());
                }
                // the models chosen before
                for (int i = 0; i < mDatas.size(); ++i) {
                    // Only ids that CustomChooseIds already holds are preselected, and the
                    // positions refer to the sorted list.
                    if (mCustomChooseIds.getModelIds().contains(mDatas.get(i).componentTypeId)) {
                        mSelectModelIndexs.add(i);
                    }
                }
                mDefaultTagAdapter = new DefaultTagAdapter(mDatas, mContext);
                cancelDialogForLoading();
                mMainTagLayout.setAdapter(mDefaultTagAdapter);
                // Checks the preselected tags before the click listener is attached.
                updateStatus();
                mMainTagLayout.setOnItemCheckListener(mOnTagItemClickListener);
                logDellLyticsEvent(200, "Load Success");
            }

            @Override
            public void onNetFailResponse(Context context, String response, int errCode) {
                cancelDialogForLoading();
                logDellLyticsEvent(400, "Load Failed");
                // A 401 is treated as an expired access token, and renewal retries getData on
                // success. Other failures go to the listener's default handling.
                if (errCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    renewDiasAuthToken();
                } else {
                    super.onNetFailResponse(context, response, errCode);
                }
            }
        });
    }

    private void logDellLyticsEvent(int status, String message) {
        // Elapsed milliseconds since startTime, converted to seconds and logged with this load's
        // status and message.
        int totalTime = ElabUtils.toSeconds(System.currentTimeMillis() - startTime);
        DellLyticsUtil.logEvent(100181826, "load", "load_view",
                ElabUtils.getDate(new Date(startTime)), status, message, totalTime, message);
    }

    private class ModelNameComparator implements Comparator<ComponentConfiguredData> {
        @Override
        public int compare(ComponentConfiguredData o1, ComponentConfiguredData o2) {
            // Case-insensitive, so "apple" sorts before "Banana", though plain String order would
            // put it after.
            return o1.getName().compareToIgnoreCase(o2.getName());
        }
    }

    public void renewDiasAuthToken() {
        // Reads the stored token once: each observer removes itself on its first value, so a later
        // change does not start another renewal.
        final LiveData<DiasAuthToken> diasToken = diasTokenRepository.getDiasToken();
        diasToken.observe(getActivity(), new Observer<DiasAuthToken>() {
            @Override
            public void onChanged(DiasAuthToken diasAuthToken) {
                diasToken.removeObserver(this);
                // A null stored token ends the attempt silently; the failure handler has already
                // closed the loading dialog.
                if (diasAuthToken != null) {
                    try {
                        if (ElabUtils.isInternetConnected(getActivity())) {
                            diasTokenModel.renewDiasToken(diasAuthToken);
                            final LiveData<String> renewToken = diasTokenModel.getRenewToken();
                            renewToken.observe(getActivity(), new Observer<String>() {
                                @Override
                                public void onChanged(String token) {
                                    renewToken.removeObserver(this);
                                    try {
                                        // A non-empty token is saved in memory and in preferences,
                                        // the timer restarts and the load is retried. An empty
                                        // token logs the user out.
                                        if (StringUtils.isNotEmpty(token)) {
                                            ElabApplication.setAccessToken(token);
                                            ElabApplication.getElabSharedPreferences().setSavedDiasToken(token);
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

                        } else {
                            // Renewal is not tried offline; the user is told to check the
                            // connection, and the load is not retried.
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

    public void updateStatus() {
        // check the models chosen before
        for (int i = 0; i < mSelectModelIndexs.size(); i++) {
            int pos = mSelectModelIndexs.get(i);
            // Assumes the child at pos is the tag for mDatas at pos.
            CheckBox check = (CheckBox) mMainTagLayout.getChildAt(pos);
            check.setChecked(true);
            // When several models are preselected, the last one becomes both the current choice
            // and modelName.
            mCurChooseIndex = pos;
            String modelId = mDatas.get(pos).componentTypeId;
            mCustomChooseIds.addModelId(modelId);
            mCustomChooseIds.modelName = mDatas.get(pos).name;
        }
    }

    public void clearModelUI() {
        try {
            // Does nothing until the first load has built an adapter. After that it leaves an
            // empty adapter in place for the next load.
            if (mDatas != null && mDefaultTagAdapter != null && mMainTagLayout != null && mSelectModelIndexs != null) {
                mDatas.clear();
                mMainTagLayout.removeAllViews();
                mSelectModelIndexs.clear();
                mDefaultTagAdapter = new DefaultTagAdapter(mDatas, mContext);
                mMainTagLayout.setAdapter(mDefaultTagAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
