/*
 * Lets the user fill in the component and attribute selections for one configuration type and then
 * request results for it. onCreate splits the incoming components and attributes into a mandatory
 * list and an optional list, each shown by its own adapter, and records the mandatory ids and
 * names in the shared ComponentSelectJudge singleton. Picking a row opens a vendor or attribute
 * screen for a result; onActivityResult then copies the chosen values back into the rows through
 * updateUiData, which also refreshes the save icon and the Get Result button. Get Result saves a
 * new query or updates the existing one before getResult fetches and opens the results screen,
 * with mStatus tracking which step of that chain is running.
 */
package com.emc.mobileapps.elabnavigator.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adobe.mobile.Config;
import com.emc.mobileapps.elabnavigator.ElabApplication;
import com.emc.mobileapps.elabnavigator.ElabUtils;
import com.emc.mobileapps.elabnavigator.R;
import com.emc.mobileapps.elabnavigator.adapter.AttributesAdapter;
import com.emc.mobileapps.elabnavigator.adapter.ComponentConfigureAdapter;
import com.emc.mobileapps.elabnavigator.analytics.ElabAnalytics;
import com.emc.mobileapps.elabnavigator.interfaces.OnClearListener;
import com.emc.mobileapps.elabnavigator.interfaces.OnItemClickListener;
import com.emc.mobileapps.elabnavigator.model.AttributesData;
import com.emc.mobileapps.elabnavigator.model.ComponentConfiguredData;
import com.emc.mobileapps.elabnavigator.model.ComponentSelectJudge;
import com.emc.mobileapps.elabnavigator.model.PostPutCustomerQuery;
import com.emc.mobileapps.elabnavigator.net.HttpUtils;
import com.emc.mobileapps.elabnavigator.net.interfaces.OnNetResponseListener;
import com.emc.mobileapps.elabnavigator.net.utils.ToastUitl;
import com.emc.mobileapps.elabnavigator.utils.CustomDialog;
import com.emc.mobileapps.elabnavigator.utils.CustomFontTextView;
import com.emc.mobileapps.elabnavigator.utils.DellLyticsUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComponentConfigurationActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mandatoryRecyclerView, optionalRecyclerView;
    private ComponentConfigureAdapter mComponentConfigureAdapter;
    private AttributesAdapter mOptionalAdapter;
    /**
     * Replaced in onCreate by the "data" list from the launching intent; it holds every component
     * row before the split into the Mandate and Optional lists.
     */
    private ArrayList<ComponentConfiguredData> mComponentConfiguredDataList = new ArrayList<>();
    private final ArrayList<ComponentConfiguredData> mComponentConfiguredDataListMandate = new ArrayList<>();
    private final ArrayList<ComponentConfiguredData> mComponentConfiguredDataListOptional = new ArrayList<>();
    /**
     * Replaced in onCreate by the "attrdata" list from the intent, then split by is_required in
     * the same way as the components.
     */
    private ArrayList<AttributesData> attributesDatalist = new ArrayList<>();
    private final ArrayList<AttributesData> attributesDatalistMandate = new ArrayList<>();
    private final ArrayList<AttributesData> attributesDatalistOptional = new ArrayList<>();
    /**
     * Step marker for the result flow: 1 on start, 2 once Get Result is pressed or getResult runs,
     * 3 while modifyTmpQuery updates the query, and -1 after a flow finishes or fails.
     */
    private int mStatus = 1;
    public static final String TAG = ComponentConfigurationActivity.class.getSimpleName();
    private String mTitle;
    private static final int REQUEST_ATTRIBUTE_CODE = 101;
    private static final int REQUEST_VENDOR_CODE = 102;
    private ImageView search;
    /**
     * Count of mandatory components plus required attributes, filled in onCreate;
     * validateGetResultVisibility compares the mandatory adapter's selection count against it.
     */
    private int mMandatoryFieldCount = 0;
    /**
     * Kept between calls, because validateGetResultVisibility only assigns it on some paths and
     * otherwise leaves the previous value in place.
     */
    private boolean mGetResultEnabled = false;
    /**
     * Name and value of the last attribute returned by AttributeConfigurationActivity;
     * updateUiData writes the value into the row whose name matches ignoring case.
     */
    private String attributeKey = "";
    private String attributeValue = "";
    private CustomDialog custom;

    /**
     * Set when the instance is created, so the load time logged at the end of onCreate covers
     * everything from construction to the end of onCreate.
     */
    private final long startTime = System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_configuration);
        Config.setContext(getApplicationContext());
        ElabAnalytics.trackState(ComponentConfigurationActivity.this, "ComponentConfigurationActivity");

        mTitle = getIntent().getStringExtra("name");
        setCommonTitle(mTitle);

        search = findViewById(R.id.search);
        search.setVisibility(View.GONE);

        // configTypeId, mBaseQueryId and mBaseQueryJson are not declared here and are inherited;
        // an empty or missing queryId means no query has been saved yet.
        configTypeId = String.valueOf(getIntent().getExtras().getInt("configure_id"));
        mBaseQueryId = getIntent().getStringExtra("queryId");

        mComponentConfiguredDataList = getIntent().getParcelableArrayListExtra("data");
        attributesDatalist = getIntent().getParcelableArrayListExtra("attrdata");
        enableBack();

        mandatoryRecyclerView = findViewById(R.id.component_recylerview);
        optionalRecyclerView = findViewById(R.id.component_recylerview2);
        mandatoryRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, 1));
        optionalRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, 1));

        // Separate mandatory and optional fields.
        mComponentConfiguredDataListMandate.clear();
        mComponentConfiguredDataListOptional.clear();
        // Rows with isNeed go to the mandatory adapter and all others to the optional adapter,
        // with the input order kept inside each list.
        for (int i = 0; i < mComponentConfiguredDataList.size(); i++) {
            if (mComponentConfiguredDataList.get(i).isNeed) {
                mComponentConfiguredDataListMandate.add(mComponentConfiguredDataList.get(i));
            } else {
                mComponentConfiguredDataListOptional.add(mComponentConfiguredDataList.get(i));
            }
        }

        // Separate mandatory and optional attribute fields.
        attributesDatalistMandate.clear();
        attributesDatalistOptional.clear();
        for (int i = 0; i < attributesDatalist.size(); i++) {
            if (attributesDatalist.get(i).is_required) {
                attributesDatalistMandate.add(attributesDatalist.get(i));
            } else {
                attributesDatalistOptional.add(attributesDatalist.get(i));
            }
        }

        // Each adapter shows its component rows first and its attribute rows after them, which is
        // why the click and clear handlers treat positions at or past the component count as
        // attribute indexes.
        mComponentConfigureAdapter = new ComponentConfigureAdapter(mActivity, mComponentConfiguredDataListMandate, attributesDatalistMandate, mBaseQueryId, mTitle);
        mOptionalAdapter = new AttributesAdapter(mActivity, mComponentConfiguredDataListOptional, attributesDatalistOptional, mBaseQueryId, mTitle);

        // updateStatus is called on both adapters only when an existing query id was passed in.
        if (mBaseQueryId != null && mBaseQueryId.length() > 0) {
            mComponentConfigureAdapter.updateStatus();
            mOptionalAdapter.updateStatus();
        }

        mandatoryRecyclerView.setHasFixedSize(true);
        optionalRecyclerView.setHasFixedSize(true);

        mandatoryRecyclerView.setAdapter(mComponentConfigureAdapter);
        optionalRecyclerView.setAdapter(mOptionalAdapter);

        mandatoryRecyclerView.setFocusable(false);
        optionalRecyclerView.setFocusable(false);

        // init mandatory component type ids and attribute names
        ComponentSelectJudge.getInstance().clearAll();
        for (int i = 0; i < mComponentConfiguredDataList.size(); i++) {
            ComponentConfiguredData data = mComponentConfiguredDataList.get(i);
            if (data.isNeed) {
                ComponentSelectJudge.getInstance().addMandatoryComponentIds(data.componentTypeId);
                // Example: two mandatory components and one required attribute give
                // mMandatoryFieldCount 3.
                mMandatoryFieldCount++;
            }
        }

        for (int j = 0; j < attributesDatalist.size(); j++) {
            AttributesData data = attributesDatalist.get(j);
            if (data.is_required) {
                ComponentSelectJudge.getInstance().addRequiredAttrName(data.attribute_name);
                mMandatoryFieldCount++;
            }
        }

        mComponentConfigureAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Example: with 2 mandatory components, position 1 opens the vendor screen for the
                // second component, while position 3 opens the attribute screen for
                // attributesDatalistMandate index 1.
                if(position < mComponentConfiguredDataListMandate.size()) {     // For List of Components
                    Intent intent = new Intent(mContext, VendorConfigurationActivity.class);
                    intent.putExtra("name", mComponentConfiguredDataListMandate.get(position).name);
                    intent.putExtra("title", mTitle);
                    intent.putExtra("id", mComponentConfiguredDataListMandate.get(position).componentTypeId);
                    intent.putExtra("is_need", mComponentConfiguredDataListMandate.get(position).isNeed);
                    intent.putExtra("query_id", mBaseQueryId);
                    startActivityForResult(intent, REQUEST_VENDOR_CODE);
                } else {                                                        // For List of Attributes
                    Intent intent = new Intent(mContext, AttributeConfigurationActivity.class);
                    AttributesData data = attributesDatalistMandate.get(position-mComponentConfiguredDataListMandate.size());

                    intent.putExtra("data", data);

                    intent.putExtra("name", data.attribute_name);
                    intent.putExtra("is_need", data.is_required);
                    intent.putExtra("title", mTitle);
                    intent.putExtra("query_id", mBaseQueryId);
                    startActivityForResult(intent, REQUEST_ATTRIBUTE_CODE);
                }
            }
        });

        mComponentConfigureAdapter.setOnClearListener(new OnClearListener() {
            @Override
            public void onClear(int position) {

                // Remove from the object lists.
                if(position < mComponentConfiguredDataListMandate.size()) { // For Components
                    // Remove from HashMaps and Query object instance.
                    VendorConfigurationActivity.componentHashmap.remove(mComponentConfiguredDataListMandate.get(position).componentTypeId);
                    PostPutCustomerQuery.getInstance().removeObject(mComponentConfiguredDataListMandate.get(position).componentTypeId);

                    // Clear the path field of the componentTypeId.
                    mComponentConfiguredDataListMandate.get(position).path = "";
                } else {                                                        // For Attributes
                    // Remove from the Query object and clear from the attributesDatalistMandate.
                    PostPutCustomerQuery.getInstance().removeAttribute(attributesDatalistMandate.get(position-mComponentConfiguredDataListMandate.size()).attribute_name);
                    attributesDatalistMandate.get(position-mComponentConfiguredDataListMandate.size()).path = "";
                }

                // The adapter refreshes before the checks so the selected counts used by
                // validateSaveIconStatus and validateGetResultVisibility already leave out the
                // cleared row.
                mComponentConfigureAdapter.updateStatus();

                // Manage the visibility of the save and get result buttons.
                validateSaveIconStatus();
                validateGetResultVisibility();
            }
        });

        mOptionalAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Same position layout as the mandatory adapter: component rows first, then
                // attributes offset by the optional component count.
                if(position < mComponentConfiguredDataListOptional.size()) {   // For List of Components
                    Intent intent = new Intent(mContext, VendorConfigurationActivity.class);
                    intent.putExtra("name", mComponentConfiguredDataListOptional.get(position).name);
                    intent.putExtra("title", mTitle);
                    intent.putExtra("id", mComponentConfiguredDataListOptional.get(position).componentTypeId);
                    intent.putExtra("is_need", mComponentConfiguredDataListOptional.get(position).isNeed);
                    intent.putExtra("query_id", mBaseQueryId);
                    startActivityForResult(intent, REQUEST_VENDOR_CODE);
                } else {                                                        // For List of Attributes
                    Intent intent = new Intent(mContext, AttributeConfigurationActivity.class);
                    AttributesData data = attributesDatalistOptional.get(position-mComponentConfiguredDataListOptional.size());

                    intent.putExtra("data", data);

                    intent.putExtra("name", data.attribute_name);
                    intent.putExtra("is_need", data.is_required);
                    intent.putExtra("title", mTitle);
                    intent.putExtra("query_id", mBaseQueryId);
                    startActivityForResult(intent, REQUEST_ATTRIBUTE_CODE);
                }
            }
        });

        mOptionalAdapter.setOnClearListener(new OnClearListener() {
            @Override
            public void onClear(int position) {
                if(position < mComponentConfiguredDataListOptional.size()) {   // For Components

                    // Remove from the HashMaps and Query object instance.
                    VendorConfigurationActivity.componentHashmap.remove(mComponentConfiguredDataListOptional.get(position).componentTypeId);
                    PostPutCustomerQuery.getInstance().removeObject(mComponentConfiguredDataListOptional.get(position).componentTypeId);
                    mComponentConfiguredDataListOptional.get(position).path = "";
                } else {                                                        // For Attributes
                    // Removed from Query and cleared from the attributesDatalistOptional.
                    PostPutCustomerQuery.getInstance().removeAttribute(attributesDatalistOptional.get(position-mComponentConfiguredDataListOptional.size()).attribute_name);
                    attributesDatalistOptional.get(position-mComponentConfiguredDataListOptional.size()).path = "";
                }

                // Only the save icon is checked again, because optional rows never count toward
                // enabling Get Result.
                mOptionalAdapter.updateStatus();
                validateSaveIconStatus();
            }
        });

        findViewById(R.id.cftvGetResult).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks that the flow began from this button; saveProecess uses this so that a
                // save started here goes on into getResult instead of the default save handling.
                mStatus = 2;
                // With no query id, the save dialog creates a query first; with one, the current
                // selections are serialised into mBaseQueryJson and sent through modifyTmpQuery,
                // which then calls getResult.
                if (TextUtils.isEmpty(mBaseQueryId)) {
                    showSaveDlg(false, configTypeId);
                } else {
                    PostPutCustomerQuery.getInstance().configTypeId = configTypeId;
                    mBaseQueryJson = PostPutCustomerQuery.generateJsonData();
                    modifyTmpQuery();
                }
            }
        });

        getWindow().setBackgroundDrawableResource(R.color.backgroundGray);

        updateUiData();

        long endTime = System.currentTimeMillis();
        DellLyticsUtil.logEvent(100181822,
                "load",
                "load_view",
                ElabUtils.getDate(new Date(startTime)), 200, "Load Success",
                ElabUtils.toSeconds(endTime - startTime), "Load Success");
    }

    /**
     * When mStatus is 2 the new query id is stored and results are fetched right away; any other
     * status gets the inherited save handling.
     */
    @Override
    protected void saveProecess(JSONObject res, String queryId) {
        if (mStatus == 2) {
            mBaseQueryId = queryId;
            getResult();
        } else {
            super.saveProecess(res, queryId);
        }
    }

    public void getResult() {
        mStatus = 2;

        // Any loading dialog still open, for example from modifyTmpQuery, is closed first so only
        // the result message is shown.
        cancelDialogForLoading();
        showDialogForLoading(getString(R.string.generate_result));

        HttpUtils.getConfigureResult(mActivity, mBaseQueryId, configTypeId, new OnNetResponseListener() {
            @Override
            public void onNetDataResponse(JSONObject object, String responseBody) {
                Log.d(TAG, "res: " + object);

                // An empty body or a null object ends the flow with a short toast, and mStatus
                // stays 2.
                if (TextUtils.isEmpty(responseBody) || object == null) {
                    cancelDialogForLoading();
                    ToastUitl.showShort(mActivity, "NULL response");
                    return;
                }

                boolean hasRecord = false;
                // A top-level "message" key is treated as an error reply and shown in a query
                // dialog whose try-again action does nothing.
                if(object.has("message")) {
                    // Handle error
                    try {
                        cancelDialogForLoading();
                        String error = object.getString("message");
                        custom = new CustomDialog();
                        custom.showQueryDialog(mActivity, error, new CustomDialog.CustomDialogListener() {
                            @Override
                            public void onTryAgainClick() {

                            }});
                    } catch (JSONException e) {
                        // Nothing
                    }
                } else {
                    // hasRecord is true only when result.records is an array with at least one
                    // entry; an empty array still opens the results screen with has_record false.
                    JSONObject jsonObject = object.optJSONObject("result");
                    JSONArray jsonArray = jsonObject.optJSONArray("records");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        hasRecord = true;
                    }
                    cancelDialogForLoading();
                    mStatus = -1;
                    startResultActivity(responseBody, hasRecord);
                }

            }

            @Override
            public void onNetFailResponse(Context context, String msg, int code) {
                cancelDialogForLoading();
                // On 401 the auth token renewal is started and mStatus is left at 2; all other
                // failures reset it to -1 and use the listener's default failure handling.
                if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    renewDiasAuthToken();
                    return;
                }

                mStatus = -1;
                super.onNetFailResponse(context, msg, code);
            }
        });
    }

    /**
     * The response body goes to ResultActivity as a string extra together with the config and
     * query ids; nothing is started while the application reports this activity as not visible.
     */
    private void startResultActivity(String responseBody, boolean hasRecord) {
        if(responseBody != null) {
            Intent intent = new Intent(ComponentConfigurationActivity.this, ResultActivity.class);
            intent.putExtra("get_api_server_response", responseBody);
            intent.putExtra("has_record", hasRecord);
            intent.putExtra("config_id", configTypeId);
            intent.putExtra("query_id", mBaseQueryId);
            if(ElabApplication.isActivityVisible()) {
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adobe Mobile lifecycle collection is resumed here and paused in onPause, so the two
        // calls must stay paired.
        Config.collectLifecycleData(this);
    }

    private void updateUiData() {
        // The row updates run only once both adapters exist, but the button checks at the end run
        // every time.
        if (null != mComponentConfigureAdapter && null != mOptionalAdapter) {

            // Apply the selected component paths from the component map.
            for (int i = 0; i < mComponentConfiguredDataListMandate.size(); i++) {
                // Component paths come from the shared componentHashmap, matched to
                // componentTypeId ignoring case, so every selection made on the vendor screen
                // appears after any return from it.
                Set<String> keys = VendorConfigurationActivity.componentHashmap.keySet();
                for (String key : keys) {
                    if (mComponentConfiguredDataListMandate.get(i).componentTypeId.equalsIgnoreCase(key)) {
                        String value = VendorConfigurationActivity.componentHashmap.get(key);
                        mComponentConfiguredDataListMandate.get(i).path = value;
                        mComponentConfigureAdapter.updateStatus();
                    }
                }
            }

            for (int i = 0; i < mComponentConfiguredDataListOptional.size(); i++) {
                Set<String> keys = VendorConfigurationActivity.componentHashmap.keySet();
                for (String key : keys) {
                    if (mComponentConfiguredDataListOptional.get(i).componentTypeId.equalsIgnoreCase(key)) {
                        String value = VendorConfigurationActivity.componentHashmap.get(key);
                        mComponentConfiguredDataListOptional.get(i).path = value;
                        mOptionalAdapter.updateStatus();
                    }
                }
            }

            // Finds the selected attribute.
            for (int i = 0; i < attributesDatalistMandate.size(); i++) {
                if (attributesDatalistMandate.get(i).attribute_name.equalsIgnoreCase(attributeKey)) {
                    attributesDatalistMandate.get(i).path = attributeValue;
                    mComponentConfigureAdapter.updateStatus();
                }
            }
            for (int i = 0; i < attributesDatalistOptional.size(); i++) {
                if (attributesDatalistOptional.get(i).attribute_name.equalsIgnoreCase(attributeKey)) {
                    attributesDatalistOptional.get(i).path = attributeValue;
                    mOptionalAdapter.updateStatus();
                }
            }
        }

        validateGetResultVisibility();
        validateSaveIconStatus();
    }

    /**
     * Save is shown when anything is selected in either adapter. Example: no components and one
     * optional attribute give 0+0+0+1 = 1, so Save is enabled.
     */
    private void validateSaveIconStatus() {
        if (mComponentConfigureAdapter.getSelectedTypeIds().size() + mComponentConfigureAdapter.getSelectedNames().size()
                + mOptionalAdapter.getSelectedTypeIds().size() + mOptionalAdapter.getSelectedNames().size() > 0) {
            enableSave();
        } else {
            hideSave();
        }
    }

    @Override
    public void onClick(View v) {
        // Both cases do nothing; the search icon is hidden in onCreate.
        switch (v.getId()) {
            case R.id.search:
                break;
            default:
                break;
        }
    }

    public void modifyTmpQuery() {
        // Status 3 covers the update request; on success getResult sets it to 2 and the next line
        // then sets it to -1.
        mStatus = 3;

        // This dialog is closed by getResult before its own loading dialog appears, or by the
        // failure handler.
        showDialogForLoading();

        HttpUtils.modifyQuery(mActivity, mBaseQueryId, mBaseQueryJson, new OnNetResponseListener() {
            @Override
            public void onNetDataResponse(JSONObject object, String responseBody) {
                Log.d(TAG, "res: " + object);

                getResult();
                mStatus = -1;
            }

            @Override
            public void onNetFailResponse(Context context, String msg, int code) {
                cancelDialogForLoading();
                // On 401 the token renewal runs and mStatus is left at 3; every other failure sets
                // it to -1.
                if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    renewDiasAuthToken();
                    return;
                }else{
                    mStatus = -1;
                }

                // A 400 reply ends the flow with the loading dialog closed and nothing more shown;
                // other codes go to the listener's default failure handling.
                if(code == HttpURLConnection.HTTP_BAD_REQUEST){

                } else {
                    super.onNetFailResponse(context, msg, code);
                }
            }
        });
    }

    /**
     * First checks that the mandatory adapter has at least as many selections as
     * mMandatoryFieldCount, then checks which mandatory ids and names are actually covered.
     */
    private void validateGetResultVisibility() {
        if (mComponentConfigureAdapter != null) {
            if ((mComponentConfigureAdapter.getSelectedTypeIds().size()
                    + mComponentConfigureAdapter.getSelectedNames().size())
                    >= mMandatoryFieldCount) {

                ArrayList<String> tmpComponentIds = mComponentConfigureAdapter.getSelectedTypeIds();
                ArrayList<String> tmpAttrNames = mComponentConfigureAdapter.getSelectedNames();

                // The singleton lists are cloned so that removeAll below only changes local copies
                // and not the shared mandatory sets.
                @SuppressWarnings("unchecked")
                ArrayList<String> mandatoryCompIds = (ArrayList<String>) ComponentSelectJudge.getInstance().getMandatoryComponentIds().clone();
                @SuppressWarnings("unchecked")
                ArrayList<String> mandatoryAttrNames = (ArrayList<String>) ComponentSelectJudge.getInstance().getRequrieAtrrNames().clone();

                // This branch runs when nothing is selected or no component is mandatory. Example:
                // no mandatory components, required ["x"], selected names ["x"]: the names are
                // removed, both copies end empty, and the button is enabled.
                if(tmpComponentIds.size() == 0 || mandatoryCompIds.size() == 0) {
                    if(mandatoryCompIds.removeAll(tmpComponentIds) || mandatoryCompIds.size() == 0) {
                        if(mandatoryAttrNames.removeAll(tmpAttrNames)) {
                            mGetResultEnabled = (mandatoryCompIds.size() == 0 && mandatoryAttrNames.size() == 0) ? true : false;
                        }
                    }
                } else {
                    if (mandatoryCompIds.removeAll(tmpComponentIds)) {
                        mGetResultEnabled = mandatoryCompIds.size() == 0 ? true : false;
                    }
                }
            } else {
                // Fewer selections than mandatory fields always disables the button.
                mGetResultEnabled = false;
            }
        }

        manageGetResultVisibility(mGetResultEnabled);
    }

    /**
     * The text color follows the enabled state: full white when clickable and half-opacity white
     * when not.
     */
    private void manageGetResultVisibility(boolean enabled) {
        if(enabled) {
            ((CustomFontTextView) findViewById(R.id.cftvGetResult)).setTextColor(ContextCompat.getColor(mContext, R.color.white));
        } else {
            ((CustomFontTextView) findViewById(R.id.cftvGetResult)).setTextColor(ContextCompat.getColor(mContext, R.color.white_50opacity));
        }

        findViewById(R.id.cftvGetResult).setEnabled(enabled);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Config.pauseCollectingLifecycleData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK leave the rows as they are.
        if(resultCode == RESULT_OK) {
            // The attribute key and value are cleared first, so a return from the vendor screen
            // does not apply the previous attribute again.
            attributeKey = "";
            attributeValue = "";
            if(requestCode == REQUEST_ATTRIBUTE_CODE) {
                // These extras are applied to the matching attribute row by the updateUiData call
                // on the next line.
                attributeKey = data.getStringExtra("attribute_key");
                attributeValue = data.getStringExtra("attribute_value");
                updateUiData();
            }

            else if(requestCode == REQUEST_VENDOR_CODE) {
                // The vendor screen's choice is read from the shared componentHashmap, so no
                // extras are read here.
                updateUiData();
            }
        }
    }
}
