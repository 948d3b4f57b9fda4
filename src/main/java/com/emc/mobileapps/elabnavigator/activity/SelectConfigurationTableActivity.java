/*
 * Shows the list of configuration categories fetched from the server and, when a table is chosen,
 * fetches that table's details and opens ComponentConfigurationActivity with its object types,
 * attributes and a count of required fields already filled. When started with a config type id
 * other than -1 or 0, it first rebuilds the shared PostPutCustomerQuery singleton and the
 * pathArray and attrArray maps from the query JSON passed in the intent. It then requests that
 * table's details at once, so the next screen opens with the earlier selections as paths. The list
 * adapter reports taps through the two callback methods: one opens the component screen, the other
 * shows a legend dialog. onDestroy clears the singleton, which ends any query being modified.
 */
package com.emc.mobileapps.elabnavigator.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adobe.mobile.Config;
import com.emc.mobileapps.elabnavigator.ElabUtils;
import com.emc.mobileapps.elabnavigator.R;
import com.emc.mobileapps.elabnavigator.adapter.ConfigurationNestedExpAdapter;
import com.emc.mobileapps.elabnavigator.adapter.ConfigureLegendAdapter;
import com.emc.mobileapps.elabnavigator.analytics.ElabAnalytics;
import com.emc.mobileapps.elabnavigator.model.AllConfigurationInfo;
import com.emc.mobileapps.elabnavigator.model.AttributeValueGroup;
import com.emc.mobileapps.elabnavigator.model.AttributesData;
import com.emc.mobileapps.elabnavigator.model.AttributesLegend;
import com.emc.mobileapps.elabnavigator.model.ComponentConfiguredData;
import com.emc.mobileapps.elabnavigator.model.ConfigurationLegend;
import com.emc.mobileapps.elabnavigator.model.ConfigureTableData;
import com.emc.mobileapps.elabnavigator.model.CreateConfigurationModel.Category;
import com.emc.mobileapps.elabnavigator.model.CreateConfigurationModel.RowModel;
import com.emc.mobileapps.elabnavigator.model.CreateConfigurationModel.SubCategory;
import com.emc.mobileapps.elabnavigator.model.CreateConfigurationModel.SubSubCategory;
import com.emc.mobileapps.elabnavigator.model.CustomChooseIds;
import com.emc.mobileapps.elabnavigator.model.MatchedObjectTypes;
import com.emc.mobileapps.elabnavigator.model.ObjectGroup;
import com.emc.mobileapps.elabnavigator.model.PostPutCustomerQuery;
import com.emc.mobileapps.elabnavigator.model.SubCategoryData;
import com.emc.mobileapps.elabnavigator.net.HttpUtils;
import com.emc.mobileapps.elabnavigator.net.OkHttpNet;
import com.emc.mobileapps.elabnavigator.net.interfaces.OnNetResponseListener;
import com.emc.mobileapps.elabnavigator.net.utils.ToastUitl;
import com.emc.mobileapps.elabnavigator.utils.DellLyticsUtil;
import com.emc.mobileapps.elabnavigator.utils.DisplayUtil;
import com.emc.mobileapps.elabnavigator.widgets.SpacesItemDecoration;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is built with this activity as its callback, so onConfigAdapterCallback and
 * onConfigAdapterBtnCallback are how taps in the list reach this screen.
 */
public class SelectConfigurationTableActivity extends BaseActivity implements ConfigurationNestedExpAdapter.ConfigurationAdapterCallback {
    private ConfigurationNestedExpAdapter mConfigurationAdapter;
    /**
     * Cleared and refilled on each successful configurations response, with one entry per category
     * in the order received.
     */
    private final ArrayList<ConfigureTableData> mConfiguredTableList = new ArrayList<ConfigureTableData>();
    /**
     * Set only from the "queryId" of the query JSON passed for modification; otherwise null when
     * handed to the adapter and to ComponentConfigurationActivity.
     */
    private  String mQueryId;
    private PostPutCustomerQuery mPostPutCustomerQuery;
    public static final int GET_CONFIGURATIONS = 0;
    /**
     * Selects the branch in getData; it is only ever assigned GET_CONFIGURATIONS, so getData
     * always reloads the configurations.
     */
    private int mStatus = 0;
    public static final String TAG = SelectConfigurationTableActivity.class.getCanonicalName();
    private final List<String> mSection = new ArrayList<String>();
    /**
     * Maps each category name to its row position, counted in response order; the same instance is
     * shared with the adapter.
     */
    private HashMap<String, Integer> map = null;
    /**
     * Resized for each object filter to that filter's number of objects, with one display path per
     * object.
     */
    String [] path = new String[10];
    /**
     * Object type name to display path such as "vendor > family > model"; filled by
     * modifyQueryData and read when building component data so earlier choices show as paths.
     */
    HashMap<String, String> pathArray = new HashMap<String, String>();
    /**
     * Filter type to its list of selected values, filled by modifyQueryData and used to prefill
     * attribute paths and count required attributes.
     */
    HashMap<String, ArrayList<String>> attrArray = new HashMap<String, ArrayList<String>>();
    /**
     * Required object types and attributes whose values already exist in pathArray or attrArray;
     * sent to the next screen as "mCount".
     */
    private int mMandatoryFieldCount = 0;

    /**
     * Rows shown by the adapter; each configurations response appends one category row per
     * category.
     */
    private ArrayList<RowModel> mRowList;
    private ImageView search;
    private RelativeLayout headerLayout;
    /**
     * -1 when the extra is absent; a value other than -1 or 0 starts the modify flow in onCreate.
     */
    private int configTypeID;
    /**
     * -1 when absent; onResume moves 0 to 1 and, on later resumes at 1, shows the header again.
     */
    private int navigationFlag;
    /**
     * Reset in getData so the analytics event reports how long the load took.
     */
    private long startTime = System.currentTimeMillis();
    private String json,mQueryName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_configuration_table);
        configTypeID = getIntent().getIntExtra("confif_type_id",-1);
        navigationFlag = getIntent().getIntExtra("navigation", -1);
        search = findViewById(R.id.search);
        search.setVisibility(View.GONE);
        // The query data must be parsed before the details request so that its response can find
        // the saved paths in pathArray and attrArray. The header is hidden because this flow goes
        // straight on to the component screen.
        if (configTypeID != -1 && configTypeID != 0){
             modifyQueryData(); // calling only for Re-Initialize object with existing data for modify configuration
            onConfigAdapterCallback(configTypeID);
            headerLayout = findViewById(R.id.selectConfigLayout);
            headerLayout.setVisibility(View.INVISIBLE);
        }
        // Both are created before getData starts the request and before the adapter below is
        // built, since the adapter and the configurations response share these instances.
        mRowList = new ArrayList<>();
        map = new HashMap<>();
        // Gives the analytics library the application context it needs for the lifecycle
        // collection started in onResume and paused in onPause.
        Config.setContext(this.getApplicationContext());
        ElabAnalytics.trackState(this, "SelectConfigurationTableActivity");

        setCommonTitle(R.string.select_tables);
        // Empties the static componentHashmap held by VendorConfigurationActivity each time this
        // screen is created.
        VendorConfigurationActivity.componentHashmap.clear();
        enableBack(R.drawable.ic_cancel);
        getData();
        RecyclerView recyclerView = findViewById(R.id.table_recylerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new SpacesItemDecoration(DisplayUtil.dip2px(mActivity,4)));
        recyclerView.setHasFixedSize(true);
        // Rows appended to mRowList later appear once the response calls notifyDataSetChanged on
        // this adapter.
        mConfigurationAdapter = new ConfigurationNestedExpAdapter(this,mRowList,mQueryId,map);
        recyclerView.setAdapter(mConfigurationAdapter);
        recyclerView.setFocusable(false);
        getWindow().setBackgroundDrawableResource(R.color.backgroundGray);
    }
    /**
     * Method for Modify configuration for existing data re- initialize the object,
     */
    private void modifyQueryData() {
        // Filters are appended to the lists of this shared instance rather than a new object,
        // which is why onDestroy clears it.
        mPostPutCustomerQuery = PostPutCustomerQuery.getInstance(); // singleton object
        json = getIntent().getStringExtra("data"); // getting Query data passed from previous screen
        mQueryName = getIntent().getStringExtra("query_name");
        // A missing or empty "data" extra leaves the singleton and both maps empty, so no paths
        // are prefilled and the mandatory count stays 0.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                mQueryId = jsonObject.optString("queryId");
                JSONArray objectFilters = jsonObject.optJSONArray("objectFilters");
                JSONArray attributeFilters = jsonObject.optJSONArray("attributeFilters");
                // Each object filter becomes one ObjectGroup. All of its objects share one
                // CustomChooseIds, so ids and version names build up across objects, while
                // recordType, vendorName and the name fields keep the last object's values.
                for (int i = 0; i < objectFilters.length(); i++) {
                    JSONObject object = objectFilters.optJSONObject(i);
                    ObjectGroup objectGroup = new ObjectGroup();
                    objectGroup.objectTypeId = object.optString("objectTypeId");
                    JSONArray objects = object.optJSONArray("objects");
                    // Entries stay null for objects whose recordType is not Family, Model or
                    // Version.
                    path = new String[objects.length()];
                    objectGroup.customChooseIds = new CustomChooseIds();
                    for (int k = 0; k < objects.length(); k++) {
                        JSONObject objectChild = objects.optJSONObject(k);
                        objectGroup.customChooseIds.recordType = objectChild.optString("recordType");
                        objectGroup.customChooseIds.vendorName = objectChild.optString("vendorName");
                        // The record type decides how many comma separated parts of "desc" are
                        // read and sets focusIndex to 1, 2 or 3 for Family, Model or Version.
                        if (objectGroup.customChooseIds.recordType.equals("Family")) {
                            objectGroup.customChooseIds.addFamilyId(objectChild.optString("objectId"));
                            objectGroup.customChooseIds.focusIndex = 1;
                            //To get Family,Model and Version Name
                            String[] descFamily = objectChild.optString("desc").replace("[", "").replace("]", "").split(",",2);
                            // Only the second part is used, and the regex strips one leading and
                            // one trailing double quote, so "Fam" becomes Fam.
                            objectGroup.customChooseIds.familyName = descFamily[1].replaceAll("^\"|\"$", "");
                            path[k] = objectGroup.customChooseIds.vendorName + " > " + objectGroup.customChooseIds.familyName;

                        } else if (objectGroup.customChooseIds.recordType.equals("Model")) {
                            objectGroup.customChooseIds.addModelId(objectChild.optString("objectId"));
                            objectGroup.customChooseIds.focusIndex = 2;
                            // With limit 3, part 1 is the family and part 2 the model; any extra
                            // commas stay inside the model name.
                            String[] descModel = objectChild.optString("desc").replace("[", "").replace("]", "").split(",", 3);
                            objectGroup.customChooseIds.familyName = descModel[1].replaceAll("^\"|\"$", "");
                            objectGroup.customChooseIds.modelName = descModel[2].replaceAll("^\"|\"$", "");
                            path[k] = objectGroup.customChooseIds.vendorName + " > " + objectGroup.customChooseIds.familyName + " > " + objectGroup.customChooseIds.modelName;
                        } else if (objectGroup.customChooseIds.recordType.equals("Version")) {
                            objectGroup.customChooseIds.addVersionId(objectChild.optString("objectId"));
                            objectGroup.customChooseIds.focusIndex = 3;
                            // With limit 4, parts 1 to 3 are family, model and version; the first
                            // part is not used.
                            String[] descVersion = objectChild.optString("desc").replace("[", "").replace("]", "").split(",", 4);
                            objectGroup.customChooseIds.familyName = descVersion[1].replaceAll("^\"|\"$", "");
                            objectGroup.customChooseIds.modelName = descVersion[2].replaceAll("^\"|\"$", "");
                            objectGroup.customChooseIds.versionName = descVersion[3].replaceAll("^\"|\"$", "");
                            objectGroup.customChooseIds.addVersionNames(objectChild.optString("objectName"));
                            // Version names build up over the objects of this filter, so the path
                            // lists every version name seen so far, joined by
                            // ElabUtils.getCommaSeperatedText.
                            String commaVersionNames = ElabUtils.getCommaSeperatedText(objectGroup.customChooseIds.getVersionNames());
                            path[k] = objectGroup.customChooseIds.vendorName + " > " + objectGroup.customChooseIds.familyName + " > " + objectGroup.customChooseIds.modelName + " > " + commaVersionNames;
                        }
                        // Keyed by the filter's objectTypeName, so each object overwrites the
                        // entry and the path of the filter's last object is what remains.
                        pathArray.put(object.optString("objectTypeName"), path[k]); // storing path in hash map
                    }
                    mPostPutCustomerQuery.objectFilters.add(objectGroup);//model object after add the objectGroup object to objectFilters in singleton class

                }
                for (int attrIndex = 0; attrIndex < attributeFilters.length(); attrIndex++) {
                    JSONObject object = attributeFilters.optJSONObject(attrIndex);
                    AttributeValueGroup attributeValueGroup = new AttributeValueGroup();
                    attributeValueGroup.attributeDisplayName = object.optString("attributeDisplayName");
                    attributeValueGroup.filterType = object.optString("filterType");
                    object.optString("configTypeId");
                    JSONArray attributeFilterValues = object.optJSONArray("attributeFilterValues");
                    attributeValueGroup.attributeValues = new ArrayList<>();
                    for (int k = 0; k < attributeFilterValues.length(); k++) {
                        // Semicolons are removed from each value before it is stored.
                        attributeValueGroup.attributeValues.add(attributeFilterValues.optString(k).replace(";", ""));
                        // The map holds the same list that keeps growing, so it ends with every
                        // value. A filter with no values is never put in attrArray, and a repeated
                        // filterType replaces the earlier list.
                        attrArray.put(attributeValueGroup.filterType, attributeValueGroup.attributeValues); // storing attribute in hash map
                    }
                    mPostPutCustomerQuery.attributeFilters.add(attributeValueGroup); // after re-initialize all attribute value to  singleton class
                }
                // Null when the intent has no "query_name" extra.
                mPostPutCustomerQuery.queryName = mQueryName; // after re-Initialize query name to singleton class
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

   @Override
   public void getData(){
       // Restarting the timer here means the load event measures from this call to the response.
       startTime = System.currentTimeMillis();
       switch (mStatus){
           case GET_CONFIGURATIONS:
               getConfigurations();
               break;

       }
   }

    public void getConfigurations(){
        mStatus = GET_CONFIGURATIONS;
        showDialogForLoading();
        // The response handler rebuilds the list data and refreshes the adapter, and the fail
        // handler closes the loading dialog; both log an analytics event except on the default
        // fail branch.
        HttpUtils.getConfigurations(mActivity, new OnNetResponseListener() {
            @Override
            public void onNetDataResponse(JSONObject res, String response) {
                Log.d(TAG, "res: " + res);
                // Each element of "content" is one category, and its children become the
                // sub-category rows.
                JSONArray categoryArray = res.optJSONArray("content");
                ConfigureTableData configureTableData = null;
                mConfiguredTableList.clear();
                // Position of the current category, stored in map as its row index.
                int k = 0;

                for (int i = 0;i<categoryArray.length();i++){
                    JSONObject object = categoryArray.optJSONObject(i);
                    configureTableData = new ConfigureTableData();
                    configureTableData.config_type_id = object.optString("categorySeq");
                    configureTableData.category = object.optString("categoryName");
                    configureTableData.subCategoryData = new ArrayList<SubCategoryData>();
                    final ArrayList<SubCategory> subCategories = new ArrayList<>();
                        // Sub-entries are read from "subConfigInfo" when present, otherwise from
                        // "subCategory".
                        JSONArray subCategoryArray = (object.optJSONArray("subConfigInfo") != null)?
                                object.optJSONArray("subConfigInfo"):object.optJSONArray("subCategory");
                        for (int j = 0;j<subCategoryArray.length();j++) {
                        JSONObject subCategoryJson = subCategoryArray.optJSONObject(j);
                        SubCategoryData subCategoryData = new SubCategoryData();
                              // optString returns "" for a missing key, so the display name falls
                              // back to subCategoryName whenever fullConfigTypeName is absent or
                              // empty.
                              if (subCategoryJson.optString("fullConfigTypeName")!= null && !subCategoryJson.optString("fullConfigTypeName").isEmpty())
                                  subCategoryData.config_type_name = subCategoryJson.optString("fullConfigTypeName");
                              else
                                  subCategoryData.config_type_name = subCategoryJson.optString("subCategoryName");
                              // A missing or empty id becomes "0" so that Integer.valueOf below
                              // gets a number; any non-numeric id would make that conversion
                              // throw.
                              subCategoryData.config_type_id = ((subCategoryJson.optString("configTypeId")== null) || subCategoryJson.optString("configTypeId").equalsIgnoreCase(""))? "0" : subCategoryJson.optString("configTypeId");
                              subCategoryData.category = subCategoryJson.optString("category");
                              subCategoryData.descript = subCategoryJson.optString("description");
                              configureTableData.subCategoryData.add(subCategoryData);
                              subCategoryData.componentConfiguredDataList = new ArrayList<>();
                              final ArrayList<SubSubCategory> subSubCategories = new ArrayList<>();
                              // Nested "subConfigInfo" entries form the third level and are stored
                              // both as MatchedObjectTypes in the data list and as SubSubCategory
                              // rows. isNeed is not read from the JSON here.
                              if(subCategoryJson.optJSONArray("subConfigInfo")!= null) {
                                  JSONArray subSubCategoryArray = subCategoryJson.optJSONArray("subConfigInfo");

                                  for (int r = 0; r < subSubCategoryArray.length(); r++) {
                                      JSONObject subSubCategoryJson = subSubCategoryArray.optJSONObject(r);
                                      MatchedObjectTypes data = new MatchedObjectTypes();
                                      data.componentTypeId = subSubCategoryJson.optString("configTypeId");
                                      data.name = subSubCategoryJson.optString("fullConfigTypeName");
                                      subCategoryData.componentConfiguredDataList.add(data);
                                      subSubCategories.add(new SubSubCategory(data.componentTypeId,data.name,data.isNeed)); // getting value for subsubcategory adapter
                                  }
                              } else{
                                  // Without nested entries, the sub-category keeps an empty
                                  // subSubCategories list.
                                  JSONArray subSubCategoryArray = new JSONArray();
                                  try {
                                      subCategoryJson.put("subConfigInfo",subSubCategoryArray);
                                  } catch (JSONException e) {
                                      e.printStackTrace();
                                  }
                              }
                              subCategories.add(new SubCategory(subCategoryData.category,subCategoryData.config_type_name,subCategoryData.descript,Integer.valueOf(subCategoryData.config_type_id),subSubCategories));

                      }
                    mConfiguredTableList.add(configureTableData);
                    // One category row is added per category, carrying its sub-categories and the
                    // flag false.
                    mRowList.add(new RowModel(ConfigurationNestedExpAdapter.TYPE_CATEGORY,new Category(configureTableData.category,null,subCategories),false));
                    // If two categories share a name, the later index replaces the earlier one.
                    map.put(configureTableData.category,k);
                    k++;

                }
                // The adapter is refreshed only after every category has been parsed, then the
                // dialog is closed and a 200 load event is logged.
                mConfigurationAdapter.notifyDataSetChanged();
                cancelDialogForLoading();
                logDellLyticsEvent(200,"Load Success");

            }

            @Override
            public void onNetFailResponse(Context context, String msg, int code) {
                cancelDialogForLoading();
                // A 401 renews the auth token and logs a 400 load event; other codes go to the
                // listener's default failure handling, which logs nothing here.
                if (code == HttpURLConnection.HTTP_UNAUTHORIZED){
                    renewDiasAuthToken();
                    logDellLyticsEvent(400,"Load Failed");
                } else {
                    super.onNetFailResponse(context, msg, code);
                }
            }
        });

    }
    /**
     * Sends the load event with the start date, the given status, and the time since startTime in
     * seconds; the message fills two of the fields.
     */
    private void logDellLyticsEvent(int statusCode,String statusMessage){
        DellLyticsUtil.logEvent(100181821, "load", "load_view",
                ElabUtils.getDate(new Date(startTime)),statusCode,statusMessage, ElabUtils.toSeconds(System.currentTimeMillis() - startTime),statusMessage);

    }

    /**
     * Copies each object into a list and sorts ascending by component_type_id read as an integer.
     * For example ids "10" and "2" come out as 2 then 10, where string order would put "10" first.
     * Elements that are not objects are skipped.
     */
    public static JSONArray sortMatchedObjectsJsonArray(JSONArray jsonArray) {
        List<JSONObject> jsonValues = new ArrayList<JSONObject>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                jsonValues.add(jsonArray.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Collections.sort(jsonValues, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                Integer valA = null;
                Integer valB = null;
                try {
                    valA = Integer.valueOf(a.getString("component_type_id"));
                    valB = Integer.valueOf(b.getString("component_type_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return Integer.compare(valA, valB);
            }
        });
        return new JSONArray(jsonValues);
    }
    //Clearing the values in (PostPutCustomerQuery) when leaving this screen
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PostPutCustomerQuery.getInstance().clear();
    }
    @Override
    protected void onResume() {
        super.onResume();
        Config.collectLifecycleData(this);
        // The first resume after creation with flag 0 only moves it to 1. Once it is 1, each later
        // resume with a config type id other than 0 shows the header hidden in onCreate, as when
        // returning from the component screen.
        if (navigationFlag == 0) {
            navigationFlag = 1;
        } else if (navigationFlag == 1){
            if(configTypeID!=0){
                headerLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Config.pauseCollectingLifecycleData();
    }

    @Override
    public void onConfigAdapterCallback(int configTypeId) {
        showDialogForLoading(getString(R.string.loading));
        HttpUtils.getConfigurationInfo(this, configTypeId, new OnNetResponseListener() {
            @Override
            public void onNetDataResponse(JSONObject res, String response) {
                AllConfigurationInfo allConfigurationInfo = new AllConfigurationInfo();
                Log.d(TAG, "res: " + res);
                // An empty response body or null JSON shows a "NULL response" toast, and no screen
                // is opened.
                if(!TextUtils.isEmpty(response) && res != null){
                    if(res!=null){
                        allConfigurationInfo.category = res.optString("category");
                        allConfigurationInfo.description = res.optString("description");
                        allConfigurationInfo.config_type_id = res.optInt("config_type_id");
                        allConfigurationInfo.config_type_name = res.optString("config_type_name");
                        allConfigurationInfo.matchedObjectTypes = new ArrayList<>();
                        JSONArray matched_obj_types = res.optJSONArray("matchedObjTypes");
                        //Sorting the array based on type id...
                        matched_obj_types = sortMatchedObjectsJsonArray(matched_obj_types);
                        // Reset for each response so repeated taps do not add up; both the object
                        // and attribute loops below add to it.
                        mMandatoryFieldCount = 0;
                        for(int i=0;i<matched_obj_types.length();i++){
                            JSONObject object = matched_obj_types.optJSONObject(i);
                            ComponentConfiguredData data = new ComponentConfiguredData();
                            data.isNeed = object.optBoolean("is_required");
                            data.componentTypeId = object.optString("component_type_id");
                            data.name = object.optString("component_type_name");
                            // A required type counts only if modifyQueryData stored a path under
                            // its exact name. For example, with two required types of which one is
                            // in pathArray, the count after this loop is 1.
                            if(data.isNeed && pathArray.containsKey(data.name)){//counting mandatory field filled by the user
                                mMandatoryFieldCount++;
                            }
                            // The saved path is copied in so the next screen shows the earlier
                            // selection for this type.
                            if( pathArray!= null && pathArray.size() > 0 && pathArray.containsKey(data.name)){
                                data.path = pathArray.get(data.name);
                            }
                            allConfigurationInfo.matchedObjectTypes.add(data);
                        }
                        JSONArray attributes = res.optJSONArray("attributes");
                        allConfigurationInfo.attributesData = new ArrayList<AttributesData>();
                        if(attributes.length()>0){
                            for(int i=0;i<attributes.length();i++){
                                AttributesData attributesData = new AttributesData();
                                JSONObject object = attributes.optJSONObject(i);
                                attributesData.attribute_name = object.optString("attribute_name");
                                attributesData.filter_type = object.optString("filter_type");
                                attributesData.is_required = object.optBoolean("is_required");
                                // Required attributes count the same way, matched on filter_type
                                // against attrArray.
                                if(attributesData.is_required && attrArray.containsKey(attributesData.filter_type)){
                                    //counting mandatory field filled by the user
                                    mMandatoryFieldCount++;
                                }
                                //Getting attribute path from hashmap
                                if( attrArray!= null && attrArray.size() > 0 && attrArray.containsKey(attributesData.filter_type)){
                                   // Converting arraylist into String with comma separated
                                    attributesData.path = attrArray.get(attributesData.filter_type).toString();
                                }
                                JSONArray attribute_values = object.optJSONArray("attribute_values");
                                // attribute_values is optional; when it is absent the attribute's
                                // value list stays unset.
                                if(attribute_values!=null) {
                                    attributesData.attribute_values = new ArrayList<>();
                                    for (int k = 0; k < attribute_values.length(); k++) {
                                        attributesData.attribute_values.add(attribute_values.optString(k));
                                    }
                                }
                                allConfigurationInfo.attributesData.add(attributesData);
                            }
                        }
                    }
                    cancelDialogForLoading();
                    // Object types go in "data" and attributes in "attrdata", with the table's
                    // name and id; "queryId" is null unless a query is being modified.
                    Intent intent = new Intent(mContext,ComponentConfigurationActivity.class);
                    intent.putParcelableArrayListExtra("data",allConfigurationInfo.matchedObjectTypes);
                    intent.putExtra("queryId",mQueryId);
                    intent.putExtra("mCount",mMandatoryFieldCount);
                    intent.putExtra("name",allConfigurationInfo.config_type_name);
                    intent.putParcelableArrayListExtra("attrdata",allConfigurationInfo.attributesData);
                    intent.putExtra("configure_id",allConfigurationInfo.config_type_id);
                    mContext.startActivity(intent);

                }else {
                    cancelDialogForLoading();
                    ToastUitl.showShort(mActivity,"NULL response");
                }

            }
        });
    }

    @Override
    public void onConfigAdapterBtnCallback(int configTypeId) {
        showDialogForLoading();
        HttpUtils.getLegendDesc(this, configTypeId, new OnNetResponseListener() {
            @Override
            public void onNetDataResponse(JSONObject res, String response) {

                AllConfigurationInfo allConfigurationInfo = new AllConfigurationInfo();
                ConfigurationLegend configurationLegend = new ConfigurationLegend();
                Log.d(TAG, "res: " + res);
                if(!TextUtils.isEmpty(response) && res != null){
                    if(res!=null){

                    /* Object description part*/

                        configurationLegend.attributes_desc = res.optString("ATTRIBUTES_DESC");
                        configurationLegend.object_desc = res.optString("OBJECTS_DESC");
                        // Each element of "ATTRIBUTES" becomes one legend row holding its column
                        // name and display name.
                        JSONArray attributes = res.optJSONArray("ATTRIBUTES");
                        configurationLegend.attributesLegends = new ArrayList<>();
                        if(attributes.length()>0){
                            for(int i=0;i<attributes.length();i++){
                                AttributesLegend attributesLegend = new AttributesLegend();
                                JSONObject object = attributes.optJSONObject(i);
                                attributesLegend.columnName = object.optString("COLUMN_NAME");
                                attributesLegend.columnDisplayName = object.optString("COLUMN_DISPLAY_NAME");
                                configurationLegend.attributesLegends.add(attributesLegend);
                            }
                        }

                    }
                    Log.d("ConfigurationLegend:::",""+configurationLegend.toString());
                    cancelDialogForLoading();
                    // The dialog is built only after the response arrives: no title, full width,
                    // content height, centered.
                    final Dialog dialog = new Dialog(SelectConfigurationTableActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.config_popup);
                    Window window = dialog.getWindow();
                    window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.CENTER);
                    RecyclerView recyclerView = dialog.findViewById(R.id.configRecyclerview);
                    TextView tvObjectsDes= dialog.findViewById(R.id.tvObjectsDes);
                    TextView tvAttributesDes= dialog.findViewById(R.id.tvAttributesDes);
                    tvObjectsDes.setText(configurationLegend.object_desc);
                    tvAttributesDes.setText(configurationLegend.attributes_desc);

                    ImageButton btnClose = dialog.findViewById(R.id.btnClose);
                    // The close button only dismisses the dialog and keeps no state.
                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    // The legend list is handed to the adapter as is; an empty "ATTRIBUTES" array
                    // gives an empty list in the dialog.
                    ConfigureLegendAdapter configureLegendAdapter = new ConfigureLegendAdapter(OkHttpNet.getContext(), configurationLegend.getAttributesLegends());
                    recyclerView.setAdapter(configureLegendAdapter);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
                    recyclerView.setLayoutManager(linearLayoutManager);
                    dialog.show();

                }else {
                    // An empty body or null JSON shows a toast instead of the dialog.
                    cancelDialogForLoading();
                    ToastUitl.showShort(mActivity,"NULL response");
                }
            }
        });
    }
}
