/*
 * Lets the user build a vendor, family, model and version selection for one object type, and
 * stores it in the CustomChooseIds held by that type's ObjectGroup in the shared
 * PostPutCustomerQuery instance. Four tab buttons in a horizontal scroll view each open a fragment
 * that is created on first use. Each fragment's tag callback updates the selection, the id that
 * unlocks the next tab, that tab's label, the forward arrow and the finish button. On start the
 * screen either rebuilds a saved selection from the component tree or opens the vendor tab, and on
 * resume it can jump to a level handed back by the search screen through shared preferences.
 * Finishing writes a breadcrumb into the static componentHashmap; backing out can restore a
 * snapshot taken on entry, clear the selection, or cancel.
 */
package com.emc.mobileapps.elabnavigator.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.adobe.mobile.Config;
import com.emc.mobileapps.elabnavigator.ElabUtils;
import com.emc.mobileapps.elabnavigator.R;
import com.emc.mobileapps.elabnavigator.analytics.ElabAnalytics;
import com.emc.mobileapps.elabnavigator.fragment.FamilyFragment;
import com.emc.mobileapps.elabnavigator.fragment.ModelFragment;
import com.emc.mobileapps.elabnavigator.fragment.VendorFragment;
import com.emc.mobileapps.elabnavigator.fragment.VersionFragment;
import com.emc.mobileapps.elabnavigator.interfaces.OnConfigureTagSelectListener;
import com.emc.mobileapps.elabnavigator.model.CustomChooseIds;
import com.emc.mobileapps.elabnavigator.model.ObjectGroup;
import com.emc.mobileapps.elabnavigator.model.PostPutCustomerQuery;
import com.emc.mobileapps.elabnavigator.net.HttpUtils;
import com.emc.mobileapps.elabnavigator.net.interfaces.OnNetResponseListener;
import com.emc.mobileapps.elabnavigator.utils.DellLyticsUtil;
import com.emc.mobileapps.elabnavigator.utils.DisplayUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses inherited members (mActivity, mContext, mBaseQueryId, the loading dialog, the finish button
 * calls and token renewal). The selection's focusIndex marks the open tab: 0 vendor, 1 family, 2
 * model, 3 version.
 */
public class VendorConfigurationActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = VendorConfigurationActivity.class.getSimpleName();

	/**
	 * mVendorId, mFamilyId and mModelId gate the tabs: onClick opens family only with a vendor id,
	 * model only with a family id, and version only with a model id.
	 */
	protected String mTypeId, mVendorId, mVendorName, mFamilyId, mModelId;
	/**
	 * Id of the first saved object on entry, or the version id from a search path; getData matches
	 * it against the tree at the level named by mRecordType.
	 */
	private String mLastVersionId;
	private String mName;
	/**
	 * mMoveToPosY is passed as the y of every scroll call; mScreenMiddleX is half the screen width
	 * and is used to centre the model and version tabs.
	 */
	private int mMoveToPosX, mMoveToPosY, mScreenMiddleX;
	private HorizontalScrollView mHorizontalScrollView;
	private FamilyFragment familyFragment;
	private ModelFragment modelFragment;
	private VendorFragment vendorFragment;
	private VersionFragment versionFragment;
	private ImageView mImgSearch;
	/**
	 * When the type already has a selection, this is the group's own object, so edits here change
	 * the shared query directly.
	 */
	private CustomChooseIds mCustomChooseIds;
	/**
	 * Entry state, filled by initChooseIds and written back by resetCustomChooseId when the user
	 * restores on exit.
	 */
	private final CustomChooseIds mOrignChooseIds = new CustomChooseIds();
	/**
	 * Names of the chosen families and models, kept in step by the fragment callbacks; the first
	 * entry of each labels the next tab.
	 */
	private ArrayList<String> mModuleNameList, mVersionNameList;
	private String mTitle;
	/**
	 * True when a vendor name was already saved for this type on entry; backProcess then offers a
	 * restore instead of a plain discard.
	 */
	private boolean mHasData = false;
	private View hline1, hline2, hline3;
	/**
	 * Saved ids at the level given by mRecordType, passed to the newInstance call of each deeper
	 * fragment.
	 */
	private ArrayList<String> mVersionIds;
	private String mRecordType;// "Family", "Model" or "Version"
	private boolean mIsNeed;
	private Button right_arrow;

	private final boolean isCascade = true;
	 private String mAdapterData;
	public static HashMap<String, HashMap<String, String>> adapterDataArray = new HashMap<>();
	/**
	 * Breadcrumb text per type id, written by onFinishProcess and set to empty by clear all; it is
	 * static, so it outlives this activity.
	 */
	public static HashMap<String, String> componentHashmap = new HashMap<>();
	/**
	 * Type id whose breadcrumb was written last.
	 */
	public static String typeIdData;
	/**
	 * Set when the instance is built, so the load time logged at the end of onCreate covers all of
	 * onCreate.
	 */
	private final long startTime = System.currentTimeMillis();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vendor_configuration);
		// Gives the application context to the analytics Config before any state is tracked.
		Config.setContext(this.getApplicationContext());
		ElabAnalytics.trackState(this, "VendorConfigurationActivity");


		mHorizontalScrollView = findViewById(R.id.horizontal_scrollview);
		mModuleNameList = new ArrayList<>();
		mVersionNameList = new ArrayList<>();

		// The cancel icon and the system back key both go through backProcess.
		enableBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backProcess();
			}
		}, R.drawable.ic_cancel);
		mImgSearch = findViewById(R.id.search);
		mImgSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent searchIntent = new Intent(VendorConfigurationActivity.this, SearchActivity.class);
				// Blanks the fragment and path keys before search starts, so on return onResume
				// acts only if the search screen has written new values.
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(VendorConfigurationActivity.this);
				SharedPreferences.Editor ed = sp.edit();
				ed.putString("fragment", "");
				ed.putString("path", "");
				ed.commit();
				searchIntent.putExtra("id", mTypeId);
				searchIntent.putExtra("searchName", mName);
				mContext.startActivity(searchIntent);
			}
		});
		right_arrow = findViewById(R.id.right_arrow);
		right_arrow.setVisibility(View.VISIBLE);
		right_arrow.setEnabled(false);
		right_arrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The forward arrow opens the tab after the focused one. From model (2) it opens
				// version and hides itself, because version is the last level.
				switch (mCustomChooseIds.focusIndex) {
					case 0:
						findViewById(R.id.family_text).setVisibility(View.VISIBLE);
						hline1.setVisibility(View.VISIBLE);
						findViewById(R.id.family_text).performClick();
						break;
					case 1:
						findViewById(R.id.model_text).setVisibility(View.VISIBLE);
						hline2.setVisibility(View.VISIBLE);
						findViewById(R.id.model_text).performClick();
						break;
					case 2:
						findViewById(R.id.version_text).setVisibility(View.VISIBLE);
						hline3.setVisibility(View.VISIBLE);
						findViewById(R.id.version_text).performClick();
						right_arrow.setVisibility(View.GONE);
						if (mCustomChooseIds.getVersionIds().size() > 0){
							enableFinish();
						}else {
							if (isNeedHideFinish()) {
								hideFinish();
							}
						}
						break;
				}
			}
		});
		// The name extra labels the vendor tab, id is the object type that keys the shared
		// selection, and is_need marks a required choice, which changes when finish is allowed.
		mName = getIntent().getStringExtra("name");
		mTitle = getIntent().getStringExtra("title");
		mTypeId = getIntent().getStringExtra("id");
		mBaseQueryId = getIntent().getStringExtra("query_id");
		mIsNeed = getIntent().getBooleanExtra("is_need", false);
		setCommonTitle(mTitle);

		hline1 = findViewById(R.id.hline1);
		hline2 = findViewById(R.id.hline2);
		hline3 = findViewById(R.id.hline3);

		// Read before initChooseIds, so it is null when the type had no group yet; in that case
		// mRecordType and mVersionIds stay null.
		CustomChooseIds chooseIds = getCustomChooseIds();
		initChooseIds();

		// mVersionIds takes the saved ids at the recorded level; for example, Model gives the
		// saved model ids.
		if (chooseIds != null) {
			mRecordType = chooseIds.recordType;
			if (mRecordType != null) {
				if (mRecordType.equals("Family")) {
					mVersionIds = chooseIds.getFamilyIds();
				} else if (mRecordType.equals("Model")) {
					mVersionIds = chooseIds.getModelIds();
				} else if (mRecordType.equals("Version")) {
					mVersionIds = getVersionIds();
				}
			}
		}

		findViewById(R.id.vendor_text).setOnClickListener(this);
		findViewById(R.id.family_text).setOnClickListener(this);
		findViewById(R.id.model_text).setOnClickListener(this);
		findViewById(R.id.version_text).setOnClickListener(this);
		findViewById(R.id.vendor_text).setSelected(true);

		((RadioButton) findViewById(R.id.vendor_text)).setText(mName);

		// Screen position of the family tab; only its y is used, as the y for the later scroll
		// calls.
		int [] point = new int[2];
		findViewById(R.id.family_text).getLocationOnScreen(point);
		mMoveToPosX = point[0];
		mMoveToPosY = point[1];
		mScreenMiddleX = DisplayUtil.getScreenWidth(mActivity) / 2;
		getWindow().setBackgroundDrawableResource(R.color.backgroundGray);

		// With a saved record type or saved object ids, getData fetches the tree to rebuild ids
		// and labels for the first saved object; otherwise the vendor tab opens with no ids.
		if (isNeedShowAll() && mCustomChooseIds != null && mCustomChooseIds.getObjectIds().size() > 0) {
			mLastVersionId = mCustomChooseIds.getObjectIds().get(0);
			getData();
		} else {
			showFragment(0);
		}
		/*
		log load time using dell lytics
		 */
		long endTime = System.currentTimeMillis();
		// Logs the load time in seconds, from construction up to this point.
		DellLyticsUtil.logEvent(100181823, "load", "load_view", ElabUtils.getDate(new Date(startTime)), 200, "Load Success", ElabUtils.toSeconds(endTime - startTime), "Load Success");
	}

	/**
	 * Runs when finish is confirmed. It records the deepest level that has ids, moves focusIndex
	 * back from an empty level, writes this type's breadcrumb and returns RESULT_OK.
	 */
	@Override
	public void onFinishProcess() {
		super.onFinishProcess();
		// recordType becomes the deepest non-empty level; with nothing chosen it keeps its old
		// value.
		if (mCustomChooseIds != null) {
			if (mCustomChooseIds.getVersionIds().size() > 0) {
				mCustomChooseIds.recordType = "Version";
			} else if (mCustomChooseIds.getModelIds().size() > 0) {
				mCustomChooseIds.recordType = "Model";
			} else if (mCustomChooseIds.getFamilyIdLength() > 0) {
				mCustomChooseIds.recordType = "Family";
			}
		}

		// Steps back only one level: focusIndex 3 with no versions becomes 2, even when the models
		// are empty too.
		if (mCustomChooseIds.focusIndex == 3 && mCustomChooseIds.getVersionIds().size() == 0) {
			mCustomChooseIds.focusIndex--;
		} else if (mCustomChooseIds.focusIndex == 2 && mCustomChooseIds.getModelIds().size() == 0) {
			mCustomChooseIds.focusIndex--;
		} else if (mCustomChooseIds.focusIndex == 1 && mCustomChooseIds.getFamilyIds().size() == 0) {
			mCustomChooseIds.focusIndex--;
		}
         // The breadcrumb uses the deepest levels that have names, joined by " > ", with the
         // version names joined by getCommaSeperatedText. For example, vendor V, family F, model M
         // and versions 1.0 and 2.0 give V > F > M > followed by the joined names.
         if(mCustomChooseIds.vendorName != null && mCustomChooseIds.familyName != null && mCustomChooseIds.modelName != null && mCustomChooseIds.getVersionNamesLength() > 0){
				 String comResult = ElabUtils.getCommaSeperatedText(mCustomChooseIds.getVersionNames());
				 mAdapterData = mCustomChooseIds.vendorName + " > " + mCustomChooseIds.familyName + " > " + mCustomChooseIds.modelName + " > " + comResult;

			 // containsKey followed by replace or put stores the text under mTypeId in either
			 // case.
			 if(componentHashmap.containsKey(mTypeId)) {
				 componentHashmap.replace(mTypeId, mAdapterData);
			 }else {
				 componentHashmap.put(mTypeId, mAdapterData);
			 }
			 typeIdData = mTypeId;
		 }else if(mCustomChooseIds.vendorName != null && mCustomChooseIds.familyName != null && mCustomChooseIds.modelName != null){
				 mAdapterData = mCustomChooseIds.vendorName + " > " + mCustomChooseIds.familyName + " > " + mCustomChooseIds.modelName;
				 if(componentHashmap.containsKey(mTypeId)) {
					 componentHashmap.replace(mTypeId, mAdapterData);
				 }else {
					 componentHashmap.put(mTypeId, mAdapterData);
				 }
				 typeIdData = mTypeId;
		}else if (mCustomChooseIds.vendorName != null && mCustomChooseIds.familyName != null ) {
			 mAdapterData = mCustomChooseIds.vendorName + " > " + mCustomChooseIds.familyName;
			 if(componentHashmap.containsKey(mTypeId)) {
				 componentHashmap.replace(mTypeId, mAdapterData);
			 }else {
				 componentHashmap.put(mTypeId, mAdapterData);
			 }
			 typeIdData = mTypeId;
		    }else if(mCustomChooseIds.vendorName != null){
			 mAdapterData = mCustomChooseIds.vendorName;
			 if(componentHashmap.containsKey(mTypeId)) {
				 componentHashmap.replace(mTypeId, mAdapterData);
			 }else {
				 componentHashmap.put(mTypeId, mAdapterData);
			 }
			 typeIdData = mTypeId;
		 }
		 setResult(Activity.RESULT_OK);
	}

	/**
	 * True when there is a saved selection to rebuild: a non-empty record type or at least one
	 * saved object id.
	 */
	private boolean isNeedShowAll() {
		if (!TextUtils.isEmpty(mRecordType)) {
			return true;
		}
		if (mCustomChooseIds != null && mCustomChooseIds.getObjectIds().size() > 0) {
			return true;
		}
		return false;
	}

	/*
	* When not required, return true when no family id is chosen,
	* When required, return true when no version id is chosen
	* */
	private boolean isNeedHideFinish() {
		if (!mIsNeed) {
			return mCustomChooseIds.getFamilyIdLength() == 0;
		} else if (mIsNeed) {
			return mCustomChooseIds.getVersionIds().size() == 0;
		}
		return true;
	}

	/**
	 * Fetches the full component tree for the type and walks vendor, family, model and component
	 * looking for mLastVersionId at the level mRecordType names. The loading dialog closes as soon
	 * as any response arrives.
	 */
	@Override
	public void getData() {
		showDialogForLoading();
		HttpUtils.getComponentTreeInfo(mActivity, mTypeId, true, null, null, null, new OnNetResponseListener() {
			@Override
			public void onNetDataResponse(JSONObject res, String response) {
				Log.d(TAG, "res: " + res);
				cancelDialogForLoading();
				// Expected shape: content lists vendors, each vendor has family, each family has
				// model, and each model has component.
				JSONArray contentArray = res.optJSONArray("content");
				for (int i = 0; i < contentArray.length(); i++) {
					JSONObject vendorObject = contentArray.optJSONObject(i);
					JSONArray familyArray = vendorObject.optJSONArray("family");
					for (int j = 0; j < familyArray.length(); j++) {
						JSONObject familyObject = familyArray.optJSONObject(j);
						String familyId = familyObject.optString("id");
						// A family match restores the vendor and family ids. The labels shift by
						// one level because each tab shows the name chosen on the level before it,
						// so family_text gets the vendor name and model_text gets the family name.
						if (!TextUtils.isEmpty(mRecordType) && mRecordType.equals("Family") && familyId.equals(mLastVersionId)) {
							mFamilyId = familyId;
							mVendorId = vendorObject.optString("id");
							((TextView) findViewById(R.id.family_text)).setText(vendorObject.optString("name"));
							((TextView) findViewById(R.id.model_text)).setText(familyObject.optString("name"));
							findViewById(R.id.family_text).setVisibility(View.VISIBLE);
							hline1.setVisibility(View.VISIBLE);
							// clickIndex reopens the saved tab. The ids must be set first, because
							// onClick opens a tab only when its parent id is set.
							clickIndex(mCustomChooseIds.focusIndex);
							// The scroll to the saved tab is posted 10 ms later through mHandler;
							// return stops the search at the first match.
							mHandler.sendEmptyMessageDelayed(0, 10);
							return;
						}
						JSONArray modelArray = familyObject.optJSONArray("model");
						for (int k = 0; k < modelArray.length(); k++) {
							JSONObject modelObject = modelArray.optJSONObject(k);
							String modelId = modelObject.optString("id");
							if (!TextUtils.isEmpty(mRecordType) && mRecordType.equals("Model") && modelId.equals(mLastVersionId)) {
								mFamilyId = familyObject.optString("id");
								mModelId = modelId;
								mVendorId = vendorObject.optString("id");
								// A model match also adds its family id to the selection, so the
								// family level is not empty when reopened.
								mCustomChooseIds.addFamilyId(mFamilyId);
								((TextView) findViewById(R.id.family_text)).setText(vendorObject.optString("name"));
								((TextView) findViewById(R.id.model_text)).setText(familyObject.optString("name"));
								((TextView) findViewById(R.id.version_text)).setText(modelObject.optString("name"));
								findViewById(R.id.family_text).setVisibility(View.VISIBLE);
								hline1.setVisibility(View.VISIBLE);
								findViewById(R.id.model_text).setVisibility(View.VISIBLE);
								hline2.setVisibility(View.VISIBLE);
								clickIndex(mCustomChooseIds.focusIndex);
								mHandler.sendEmptyMessageDelayed(0, 10);
								return;
							}
							JSONArray versionArray = modelObject.optJSONArray("component");
							for (int l = 0; l < versionArray.length(); l++) {
								JSONObject versionObject = versionArray.optJSONObject(l);
								if (!TextUtils.isEmpty(mRecordType) &&
										(mRecordType.equals("Version")
												&& versionObject.optString("id").equals(mLastVersionId))) {
									mFamilyId = familyObject.optString("id");
									mModelId = modelObject.optString("id");
									mVendorId = vendorObject.optString("id");
									// A version match adds both its family and model ids, so every
									// level above it has an id on reopen.
									mCustomChooseIds.addFamilyId(mFamilyId);
									mCustomChooseIds.addModelId(mModelId);
									((TextView) findViewById(R.id.family_text)).setText(vendorObject.optString("name"));
									((TextView) findViewById(R.id.model_text)).setText(familyObject.optString("name"));
									((TextView) findViewById(R.id.version_text)).setText(modelObject.optString("name"));
									findViewById(R.id.family_text).setVisibility(View.VISIBLE);
									hline1.setVisibility(View.VISIBLE);
									findViewById(R.id.model_text).setVisibility(View.VISIBLE);
									hline2.setVisibility(View.VISIBLE);
									findViewById(R.id.version_text).setVisibility(View.VISIBLE);
									hline3.setVisibility(View.VISIBLE);
									clickIndex(mCustomChooseIds.focusIndex);
									mHandler.sendEmptyMessageDelayed(0, 10);
									return;
								}
							}
						}
					}
				}
			}

			@Override
			public void onNetFailResponse(Context cxt, String error, int errorCode) {
				cancelDialogForLoading();
				if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
					renewDiasAuthToken();
				} else {
					super.onNetFailResponse(cxt, error, errorCode);
				}
			}
		});
	}

	/**
	 * Message 0 scrolls the tab strip to the tab in focusIndex.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				moveToVisible(mCustomChooseIds.focusIndex);
			}
		}
	};

	/**
	 * Saved version ids for this type, or null when the type has no group yet.
	 */
	private ArrayList<String> getVersionIds() {
		CustomChooseIds ids = getCustomChooseIds();
		if (ids != null) {
			return ids.getVersionIds();
		}

		return null;
	}

	/**
	 * Searches the shared query's object filters in order for the group whose objectTypeId equals
	 * mTypeId and returns its selection. Returns null when no group matches.
	 */
	public CustomChooseIds getCustomChooseIds() {
		ArrayList<ObjectGroup> objectFilters = PostPutCustomerQuery.getInstance().objectFilters;
		for (int i = 0; i < objectFilters.size(); i++) {
			ObjectGroup objectItem = objectFilters.get(i);
			if (objectItem.objectTypeId.equals(mTypeId)) {
				return objectItem.customChooseIds;
			}
		}

		return null;
	}

	/**
	 * Binds mCustomChooseIds to the group for mTypeId and snapshots it into mOrignChooseIds. When
	 * no group matches, it adds a new group with an empty selection, so the shared query holds one
	 * for this type from then on.
	 */
	public void initChooseIds() {
		ArrayList<ObjectGroup> objectFilters = PostPutCustomerQuery.getInstance().objectFilters;
		boolean isAdded = false;
		for (int i = 0; i < objectFilters.size(); i++) {
			ObjectGroup objectItem = objectFilters.get(i);
			if (objectItem.objectTypeId.equals(mTypeId)) {
				mCustomChooseIds = new CustomChooseIds();

				if (objectItem.customChooseIds == null) {
					mCustomChooseIds = new CustomChooseIds();
				} else {
					mCustomChooseIds = objectItem.customChooseIds;
					if (!TextUtils.isEmpty(mCustomChooseIds.vendorName)) {
						mHasData = true;
					}

					// The snapshot copies the names and focus, then adds each id and version name
					// through the add methods instead of keeping a reference to the live
					// selection.
					mOrignChooseIds.vendorName = mCustomChooseIds.vendorName;
					mOrignChooseIds.recordType = mCustomChooseIds.recordType;
					mOrignChooseIds.focusIndex = mCustomChooseIds.focusIndex;
					mOrignChooseIds.familyName = mCustomChooseIds.familyName;
					mOrignChooseIds.modelName = mCustomChooseIds.modelName;
					ArrayList<String> familyIds = mCustomChooseIds.getFamilyIds();
					ArrayList<String> modelIds = mCustomChooseIds.getModelIds();
					ArrayList<String> versionIds = mCustomChooseIds.getVersionIds();

					for (String id : familyIds) {
						mOrignChooseIds.addFamilyId(id);
					}

					for (String id : modelIds) {
						mOrignChooseIds.addModelId(id);
					}

					for (String id : versionIds) {
						mOrignChooseIds.addVersionId(id);
					}

					for (String name : mCustomChooseIds.getVersionNames()) {
						mOrignChooseIds.addVersionNames(name);
					}

				}
				isAdded = true;
				break;
			}
		}

		if (!isAdded) {
			ObjectGroup item = new ObjectGroup();
			item.objectTypeId = mTypeId;
			item.customChooseIds = new CustomChooseIds();
			mCustomChooseIds = item.customChooseIds;

			objectFilters.add(item);
		}
	}

	/**
	 * Restores the live selection from the entry snapshot. It sets the scalars, empties the lists
	 * and re-adds the saved ids and version names. It acts only when the shared query still has a
	 * group for this type.
	 */
	public void resetCustomChooseId() {
		ArrayList<ObjectGroup> objectFilters = PostPutCustomerQuery.getInstance().objectFilters;
		if (objectFilters.size() > 0) {
			if (getCustomChooseIds() != null) {
				mCustomChooseIds.vendorName = mOrignChooseIds.vendorName;
				mCustomChooseIds.recordType = mOrignChooseIds.recordType;
				mCustomChooseIds.focusIndex = mOrignChooseIds.focusIndex;
				// The lists are emptied before refilling, so the result matches the snapshot
				// instead of being added onto the current picks.
				mCustomChooseIds.removeAll();
				mCustomChooseIds.familyName = mOrignChooseIds.familyName;
				mCustomChooseIds.modelName = mOrignChooseIds.modelName;

				ArrayList<String> familyIds = mOrignChooseIds.getFamilyIds();
				ArrayList<String> modelIds = mOrignChooseIds.getModelIds();
				ArrayList<String> versionIds = mOrignChooseIds.getVersionIds();

				for (String id : familyIds) {
					mCustomChooseIds.addFamilyId(id);
				}

				for (String id : modelIds) {
					mCustomChooseIds.addModelId(id);
				}

				for (String id : versionIds) {
					mCustomChooseIds.addVersionId(id);
				}

				for (String name : mOrignChooseIds.getVersionNames()) {
					mCustomChooseIds.addVersionNames(name);
				}
			}
		}
	}

	/**
	 * Clears the selection for clear all: no vendor, empty record type, focus back on the vendor
	 * tab, and all ids removed.
	 */
	private void clearCustomChooseId() {
		mCustomChooseIds.vendorName = null;
		mCustomChooseIds.recordType = "";
		mCustomChooseIds.focusIndex = 0;
		mCustomChooseIds.removeAll();
	}

	/**
	 * Sets focusIndex to -1 first, so the onClick guard (focus differs from the tab) passes and
	 * the tab reopens even when it was already the focused one.
	 */
	private void clickIndex(int index){
		switch (index) {
			case 0:
				mCustomChooseIds.focusIndex = -1;
				findViewById(R.id.vendor_text).performClick();
				break;
			case 1:
				mCustomChooseIds.focusIndex = -1;
				findViewById(R.id.family_text).performClick();
				break;
			case 2:
				mCustomChooseIds.focusIndex = -1;
				findViewById(R.id.model_text).performClick();
				break;
			case 3:
				mCustomChooseIds.focusIndex = -1;
				findViewById(R.id.version_text).performClick();
				break;
		}
	}

	/**
	 * Each tab opens only if it is not already focused and its parent id is known. For example,
	 * the model tab needs mFamilyId, which the family callback sets only while exactly one family
	 * is chosen. The strip scrolls to the tapped tab even when the guard blocks.
	 */
	@Override
	public void onClick(View v) {
		int index = 0;
		switch (v.getId()) {
			case R.id.vendor_text:
				if (mCustomChooseIds.focusIndex != 0 && !TextUtils.isEmpty(mTypeId)) {
					mCustomChooseIds.focusIndex = 0;
					hideAll();
					showFragment(0);
					// The arrow is enabled once a vendor name is set.
					right_arrow.setEnabled(mCustomChooseIds != null && !TextUtils.isEmpty(mCustomChooseIds.vendorName));
					right_arrow.setVisibility(View.VISIBLE);
					if (isNeedHideFinish()) {
						hideFinish();
					}
				}
				index = 0;
				break;
			case R.id.family_text:
				if (mCustomChooseIds.focusIndex != 1 && !TextUtils.isEmpty(mVendorId)) {
					mCustomChooseIds.focusIndex = 1;
					hideAll();
					showFragment(1);
					// Forward to model is allowed only with exactly one family; several families
					// leave the arrow off.
					right_arrow.setEnabled(mCustomChooseIds != null && mCustomChooseIds.getFamilyIdLength() == 1);
					right_arrow.setVisibility(View.VISIBLE);
					// Finish rule: an optional choice needs a family, and a required choice needs
					// a version.
					if (!mIsNeed && mCustomChooseIds.getFamilyIdLength() > 0) {
						enableFinish();
					} else if (mIsNeed && mCustomChooseIds.getVersionIds().size() > 0) {
						enableFinish();
					} else {
						hideFinish();
					}
				}
				index = 1;
				break;
			case R.id.model_text:
				if (mCustomChooseIds.focusIndex != 2 && !TextUtils.isEmpty(mFamilyId)) {
					mCustomChooseIds.focusIndex = 2;
					hideAll();
					showFragment(2);
					right_arrow.setEnabled(mCustomChooseIds != null && mCustomChooseIds.getModelIdLength() == 1);
					right_arrow.setVisibility(View.VISIBLE);
					if (!mIsNeed && mCustomChooseIds.getFamilyIdLength() > 0) {
						enableFinish();
					} else if (mIsNeed && mCustomChooseIds.getVersionIds().size() > 0) {
						enableFinish();
					} else {
						hideFinish();
					}
				}
				index = 2;
				break;
			case R.id.version_text:
				if (mCustomChooseIds.focusIndex != 3 && !TextUtils.isEmpty(mModelId)) {
					mCustomChooseIds.focusIndex = 3;
					hideAll();
					showFragment(3);
					right_arrow.setVisibility(View.GONE);
					if (!mIsNeed && mCustomChooseIds.getFamilyIdLength() > 0) {
						enableFinish();
					} else if (mIsNeed && mCustomChooseIds.getVersionIds().size() > 0) {
						enableFinish();
					} else {
						hideFinish();
					}
				}
				index = 3;
				break;
			default:
				return;
		}

		moveToVisible(index);
	}

	/**
	 * Hides every fragment created so far in one transaction; commitAllowingStateLoss lets the
	 * commit go through even after the activity state has been saved.
	 */
	private void hideAll() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (vendorFragment != null) {
			transaction.hide(vendorFragment);
		}
		if (familyFragment != null) {
			transaction.hide(familyFragment);
		}
		if (modelFragment != null) {
			transaction.hide(modelFragment);
		}
		if (versionFragment != null) {
			transaction.hide(versionFragment);
		}

		transaction.commitAllowingStateLoss();
	}

	/**
	 * Sets focusIndex, then shows the fragment for index 0 to 3. Each fragment is created once,
	 * with the ids current at that time passed to newInstance and a listener attached; later calls
	 * refresh it with the current ids. Callers run hideAll first, because this method only shows.
	 */
	private void showFragment(int index) {
		mCustomChooseIds.focusIndex = index;
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		switch (index) {
			case 0://vendor
				if (vendorFragment == null) {
					vendorFragment = VendorFragment.newInstance(mTypeId);
					vendorFragment.setOnConfigureTagSelectListener(new OnConfigureTagSelectListener() {
						// Choosing a vendor hides the model and version tabs, drops all deeper ids
						// and names, and labels the family tab with the vendor name. Unticking
						// blanks the vendor and hides the family tab as well.
						@Override
						public void OnTagSelect(int position, String vendorName, String vendorId, boolean isChecked) {
							findViewById(R.id.model_text).setVisibility(View.INVISIBLE);
							hline2.setVisibility(View.INVISIBLE);
							findViewById(R.id.version_text).setVisibility(View.INVISIBLE);
							hline3.setVisibility(View.INVISIBLE);
							if (isChecked) {
								right_arrow.setEnabled(true);
								((TextView) findViewById(R.id.family_text)).setText(vendorName);
								mVendorId = vendorId;
								mModuleNameList.clear();
								mVersionNameList.clear();
								mCustomChooseIds.removeAll();
								mCustomChooseIds.vendorName = vendorName;
							} else {
								mCustomChooseIds.vendorName = "";
								mVendorId = "";
								mModuleNameList.clear();
								mVersionNameList.clear();
								findViewById(R.id.family_text).setVisibility(View.INVISIBLE);
								hline1.setVisibility(View.INVISIBLE);
								right_arrow.setEnabled(false);
							}
							if (isNeedHideFinish()) {
								hideFinish();
							}
						}
					});
				} else {
					// An existing vendor fragment is refreshed with the current vendor name
					// instead of being rebuilt.
					vendorFragment.refreshData(mCustomChooseIds.vendorName);
				}
				((RadioButton) findViewById(R.id.vendor_text)).setChecked(true);
				findViewById(R.id.vendor_text).setSelected(true);
				if (!vendorFragment.isAdded()) {
					// Vendor uses replace, which clears whatever the container held; the deeper
					// levels are added on top and switched with hide and show.
					transaction.replace(R.id.configuration_content, vendorFragment);
				}
				transaction.show(vendorFragment);
				transaction.commit();
				break;

			case 1://family
				if (familyFragment == null) {
					familyFragment = FamilyFragment.newInstance(mTypeId, mVendorId, mIsNeed, mVersionIds, mRecordType);
					familyFragment.setCustomChooseIds(mCustomChooseIds);
					familyFragment.setOnConfigureTagSelectListener(new OnConfigureTagSelectListener() {
						// In required mode, a family other than mFamilyId wipes the whole
						// selection first. If one family was already chosen, adding another clears
						// models and versions: with F1 and model M1 chosen, ticking F2 leaves
						// families F1 and F2 and no models.
						@Override
						public void OnTagSelect(int position, String moduleName, String familyId, boolean isChecked) {
							findViewById(R.id.version_text).setVisibility(View.INVISIBLE);
							hline3.setVisibility(View.INVISIBLE);
							findViewById(R.id.model_text).setVisibility(View.INVISIBLE);
							hline2.setVisibility(View.INVISIBLE);
							if (isChecked) {
								if (!familyId.equals(mFamilyId) && mIsNeed) {
									mFamilyId = familyId;
									mCustomChooseIds.removeAll();
								}

								mVersionNameList.clear();
								if (mCustomChooseIds.getFamilyIdLength() == 1) {
									mModuleNameList.clear();
									mCustomChooseIds.clearModel();
									mCustomChooseIds.clearVersion();
								}
								mModuleNameList.add(moduleName);
								mCustomChooseIds.addFamilyId(familyId);
							} else {
								mModuleNameList.remove(moduleName);
								mCustomChooseIds.removeFamilyId(familyId);
							}

							if (isNeedHideFinish()) {
								hideFinish();
							}
							// Exactly one family becomes mFamilyId and labels the model tab; any
							// other count sets mFamilyId to null, which keeps the model tab
							// closed.
							if (mCustomChooseIds.getFamilyIdLength() == 1) {
								right_arrow.setEnabled(true);
								mFamilyId = mCustomChooseIds.getFamilyIds().get(0);
								if (mModuleNameList.size() > 0) {
									((TextView) findViewById(R.id.model_text)).setText(mModuleNameList.get(0));
								}
								if (!mIsNeed) {
									enableFinish();
								}
							} else {
								findViewById(R.id.model_text).setVisibility(View.INVISIBLE);
								hline2.setVisibility(View.INVISIBLE);
								right_arrow.setEnabled(false);
								mFamilyId = null;
							}
						}
					});
				} else {
					// Refreshed with the current vendor id; the arrow is on when any family is
					// chosen.
					familyFragment.refreshData(mVendorId);
					right_arrow.setEnabled(mCustomChooseIds.getFamilyIdLength() > 0);
				}
				((RadioButton) findViewById(R.id.family_text)).setChecked(true);
				findViewById(R.id.family_text).setSelected(true);
				findViewById(R.id.family_text).setVisibility(View.VISIBLE);
				hline1.setVisibility(View.VISIBLE);
				if (!familyFragment.isAdded()) {
					transaction.add(R.id.configuration_content, familyFragment);
				}
				transaction.show(familyFragment);
				transaction.commit();
				break;
			case 2://model
				if (modelFragment == null) {
					modelFragment = ModelFragment.newInstance(mTypeId, mVendorId, mFamilyId, mIsNeed, mVersionIds, mRecordType);
					modelFragment.setCustomChooseIds(mCustomChooseIds);
					modelFragment.setOnConfigureTagSelectListener(new OnConfigureTagSelectListener() {
						// The versionName argument is a model name and labels the version tab. In
						// required mode, a model other than mModelId clears models and versions
						// before the new id is added.
						@Override
						public void OnTagSelect(int position, String versionName, String modelId, boolean isChecked) {
							findViewById(R.id.version_text).setVisibility(View.INVISIBLE);
							hline3.setVisibility(View.INVISIBLE);
							if (isChecked) {
								if (!modelId.equals(mModelId) && mIsNeed) {
									mModelId = modelId;
									mCustomChooseIds.clearModel();
									mCustomChooseIds.clearVersion();
								}
								if (!mVersionNameList.contains(versionName)) {
									mVersionNameList.add(versionName);
								}
								mCustomChooseIds.addModelId(modelId);
							} else {
								mVersionNameList.remove(versionName);
								mCustomChooseIds.removeModelId(modelId);
							}

							if (isNeedHideFinish()) {
								hideFinish();
							}
							if (mCustomChooseIds.getModelIdLength() == 1) {
								right_arrow.setEnabled(true);
								if (mVersionNameList.size() > 0) {
									((TextView) findViewById(R.id.version_text)).setText(mVersionNameList.get(0));
								}
								if (!mIsNeed) {
									enableFinish();
								}
								mModelId = mCustomChooseIds.getModelIds().get(0);
							} else {
								findViewById(R.id.version_text).setVisibility(View.INVISIBLE);
								hline3.setVisibility(View.INVISIBLE);
								right_arrow.setEnabled(false);
								mModelId = null;
							}
							// More than one model blocks the version level: the arrow goes off,
							// versions are cleared and finish is allowed.
							if (mCustomChooseIds.getModelIdLength() > 1) {
								right_arrow.setEnabled(false);
								enableFinish();
								mCustomChooseIds.clearVersion();
							}
						}
					});
				} else {
					modelFragment.refreshData(mVendorId, mFamilyId);
					right_arrow.setEnabled(mCustomChooseIds.getModelIds().size() > 0);
				}
				((RadioButton) findViewById(R.id.model_text)).setChecked(true);
				findViewById(R.id.model_text).setSelected(true);
				findViewById(R.id.model_text).setVisibility(View.VISIBLE);
				hline2.setVisibility(View.VISIBLE);
				((RadioButton) findViewById(R.id.family_text)).setChecked(true);
				findViewById(R.id.family_text).setVisibility(View.VISIBLE);
				hline1.setVisibility(View.VISIBLE);
				right_arrow.setVisibility(View.VISIBLE);
				right_arrow.setEnabled(true);
				if (!modelFragment.isAdded()) {
					transaction.add(R.id.configuration_content, modelFragment);
				}

				transaction.show(modelFragment);
				transaction.commit();
				break;

			case 3://version
				if (versionFragment == null) {
					versionFragment = VersionFragment.newInstance(mTypeId, mVendorId, mFamilyId, mModelId, mVersionIds, mRecordType, mIsNeed);
					versionFragment.setCustomChooseIds(mCustomChooseIds);
					versionFragment.setOnConfigureTagSelectListener(new OnConfigureTagSelectListener() {
						@Override
						public void OnTagSelect(int position, String name, String id, boolean isChecked) {
							if (mCustomChooseIds.getVersionIds().size() > 0) {
								enableFinish();
							} else {
								if (isNeedHideFinish()) {
									hideFinish();
								}
							}
						}
					});
				} else {
					// Refreshed with the current vendor, family and model ids.
					versionFragment.refreshData(mVendorId, mFamilyId, mModelId);
				}
				((RadioButton) findViewById(R.id.version_text)).setChecked(true);
				findViewById(R.id.version_text).setSelected(true);
				findViewById(R.id.version_text).setVisibility(View.VISIBLE);
				hline3.setVisibility(View.VISIBLE);
				((RadioButton) findViewById(R.id.model_text)).setChecked(true);
				findViewById(R.id.model_text).setVisibility(View.VISIBLE);
				hline2.setVisibility(View.VISIBLE);
				((RadioButton) findViewById(R.id.family_text)).setChecked(true);
				findViewById(R.id.family_text).setVisibility(View.VISIBLE);
				hline1.setVisibility(View.VISIBLE);
				// Opening the version tab always enables finish and hides the arrow, because
				// version is the last level.
				enableFinish();
				right_arrow.setVisibility(View.GONE);
				if (!versionFragment.isAdded()) {
					transaction.add(R.id.configuration_content, versionFragment);
				}

				transaction.show(versionFragment);
				transaction.commit();
				break;
		}
	}

	/**
	 * Scrolls the tab strip so the chosen tab is visible. Vendor and family scroll to x 0. Model
	 * scrolls so its centre sits mid screen: a hit-rect centre of 700 on a 1080 px screen gives
	 * 700 - 540 = 160.
	 */
	private void moveToVisible(int index) {
		switch (index) {
			case 0:
				mHorizontalScrollView.smoothScrollTo(0, mMoveToPosY);
				break;
			case 1:
				mHorizontalScrollView.smoothScrollTo(0, mMoveToPosY);
				break;
			case 2:
				View v = findViewById(R.id.model_text);
				Rect bounds = new Rect();
				v.getHitRect(bounds);
				int delx = bounds.centerX() - (mScreenMiddleX);
				mHorizontalScrollView.smoothScrollTo(delx, mMoveToPosY);
				break;
			case 3:
				int[] point = new int[2];
				View view = findViewById(R.id.version_text);
				view.getLocationOnScreen(point);
				int dx = point[0] + view.getWidth() / 2 - mScreenMiddleX;
				// smoothScrollBy is relative: a version tab at screen x 900 with width 200 moves
				// the strip by 900 + 100 - 540 = 460.
				mHorizontalScrollView.smoothScrollBy(dx, mMoveToPosY);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		backProcess();
	}

	/**
	 * Three exits. With saved data and an optional choice, the user can restore the snapshot,
	 * clear all (which also blanks this type's breadcrumb) or cancel. With saved data and a
	 * required choice, OK restores the snapshot. With no saved data, the screen closes at once if
	 * nothing was chosen; otherwise OK discards the new choice.
	 */
	private void backProcess() {
		if (mHasData) {
			if (!mIsNeed) {
				View view = LayoutInflater.from(mActivity).inflate(R.layout.alert_content_with_clear, null);
				TextView contentText = view.findViewById(R.id.content_text);
				// The string resource takes four quote marks as its format arguments.
				contentText.setText(String.format(getString(R.string.none_mandatory_text), "\"", "\"", "\"", "\""));
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
				builder.setTitle(R.string.exit_confirm)
						.setView(view)
						.setPositiveButton(R.string.restore, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								resetCustomChooseId();
								dialog.dismiss();
								setResult(Activity.RESULT_OK);
								finish();
							}
						})
						.setNegativeButton(R.string.cancel, null)
						.setNeutralButton(R.string.clear_all_data, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								clearCustomChooseId();
								componentHashmap.put(mTypeId, "");
								dialog.dismiss();
								setResult(Activity.RESULT_OK);
								finish();
							}
						});
				builder.show();
			} else {
				View view = LayoutInflater.from(mActivity).inflate(R.layout.alert_content, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
				builder.setTitle(R.string.operation_alert)
						.setView(view)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								resetCustomChooseId();
								dialog.dismiss();
								setResult(Activity.RESULT_OK);
								finish();
							}
						})
						.setNegativeButton(R.string.cancel, null);
				builder.show();
			}
		} else {
			if (mCustomChooseIds.getObjectIds().size() == 0 && TextUtils.isEmpty(mCustomChooseIds.vendorName)) {
				mCustomChooseIds.vendorName = null;
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				View view = LayoutInflater.from(mActivity).inflate(R.layout.alert_content, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
				builder.setTitle(R.string.operation_alert)
						.setView(view)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mCustomChooseIds.removeAll();
								mCustomChooseIds.vendorName = null;

								dialog.dismiss();
								setResult(Activity.RESULT_OK);
								finish();
							}
						})
						.setNegativeButton(R.string.cancel, null);
				builder.show();
			}
		}
	}

    /**
     * Applies a jump handed back by the search screen through default shared preferences. The
     * fragment key names the level and path holds ids joined by "/", so VersionFrag with t/v/f/m/x
     * sets type t, vendor v, family f, model m and version x. The keys are blanked straight after,
     * so the jump happens once.
     */
    @Override
    protected void onResume() {
        super.onResume();
		Config.collectLifecycleData(this);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String frag = sp.getString("fragment", "noFragment");
		String path = sp.getString("path", "noPath");
		String vendor = sp.getString("vendor", "noVendor");
		sp.getString("displayName", "noDisplay");

		if (frag.equalsIgnoreCase("VersionFrag")) {
			hideAll();

			// The limit of 5 keeps any further "/" inside the version id segment.
			String[] paths = path.split("/", 5);
			mTypeId = paths[0];
			mVendorId = paths[1];
			mFamilyId = paths[2];
			mModelId = paths[3];
			mLastVersionId = paths[4];

			SharedPreferences.Editor ed = sp.edit();
			ed.putString("fragment", "");
			ed.putString("path", "");
			ed.putString("vendor", "");
			ed.putString("displayName","");
			ed.commit();

			// Replaces the chosen ids with the single path that search found.
			mCustomChooseIds.clearFamily();
			mCustomChooseIds.clearModel();
			mCustomChooseIds.clearVersion();

			mCustomChooseIds.addFamilyId(mFamilyId);
			mCustomChooseIds.addModelId(mModelId);
			mCustomChooseIds.addVersionId(mLastVersionId);

			mCustomChooseIds.vendorName = vendor;

			((TextView) findViewById(R.id.family_text)).setText(vendor);

			// Set to null so showFragment builds a new version fragment with the new ids.
			versionFragment = null;
			// Fetches the family and model names for the tab labels; the fragment is shown without
			// waiting for them.
			apiForModelAndFamilyNames();
			showFragment(3);

		}else if(frag.equalsIgnoreCase("ModelFrag")){
			hideAll();

			String[] paths = path.split("/", 4);
			mTypeId = paths[0];
			mVendorId = paths[1];
			mFamilyId = paths[2];
			mModelId = paths[3];

			SharedPreferences.Editor ed = sp.edit();
			ed.putString("fragment", "");
			ed.putString("path", "");
			ed.putString("vendor", "");
			ed.putString("displayName","");
			ed.commit();

			mCustomChooseIds.clearModel();
			mCustomChooseIds.clearFamily();

			mCustomChooseIds.addFamilyId(mFamilyId);
			mCustomChooseIds.addModelId(mModelId);

			mCustomChooseIds.vendorName = vendor;

			((TextView)findViewById(R.id.family_text)).setText(vendor);

			// The model fragment is rebuilt, and only the family name is fetched, for the model
			// tab label.
			modelFragment = null;
			apiForModelNames();
			showFragment(2);
			right_arrow.setEnabled(true);

		}else if(frag.equalsIgnoreCase("FamilyFrag")){
			hideAll();

			String[] paths = path.split("/", 3);
			mTypeId = paths[0];
			mVendorId = paths[1];
			mFamilyId = paths[2];

			SharedPreferences.Editor ed = sp.edit();
			ed.putString("fragment", "");
			ed.putString("path", "");
			ed.putString("vendor", "");
			ed.putString("displayName","");
			ed.commit();

			mCustomChooseIds.clearFamily();
			mCustomChooseIds.addFamilyId(mFamilyId);

			mCustomChooseIds.vendorName = vendor;

			((TextView)findViewById(R.id.family_text)).setText(vendor);

			// No fetch is needed here: the family tab label is the vendor name from preferences.
			familyFragment = null;
			showFragment(1);
			right_arrow.setEnabled(true);

		}else if(frag.equalsIgnoreCase("VendorFrag")){
			hideAll();

			String[] paths = path.split("/", 2);
			mTypeId = paths[0];
			mVendorId = paths[1];

			SharedPreferences.Editor ed = sp.edit();
			ed.putString("fragment", "");
			ed.putString("path", "");
			ed.putString("vendor", "");
			ed.putString("displayName","");
			ed.commit();

			mCustomChooseIds.vendorName = vendor;
			vendorFragment = null;
			showFragment(0);
			right_arrow.setEnabled(true);
		}
	}

	/**
	 * Filled by the name fetches below: index 0 holds the family name and index 1 the model name.
	 */
	ArrayList<String> mFamilyAndModelNameList = new ArrayList<>();
	/**
	 * Fetches the tree for one vendor, where content lists families, and stores the names of
	 * mFamilyId and its model mModelId in the selection and on the tab labels. The returned list
	 * is filled by the callback, not by this method.
	 */
	private ArrayList<String> apiForModelAndFamilyNames(){
		showDialogForLoading();
		mFamilyAndModelNameList.clear();
		HttpUtils.getComponentTreeInfo(mActivity, mTypeId, true, mVendorId, null, null, new OnNetResponseListener() {
			@Override
			public void onNetDataResponse(JSONObject res, String response) {
				Log.d(TAG, "res: " + res);
				JSONArray contentArray = res.optJSONArray("content");
				String familyName = "";
				String modelName = "";
				// getString throws when an id or name is missing; that ends the search, and any
				// name not yet found stays empty.
				try {
					for (int i = 0; i < contentArray.length(); i++) {
						JSONObject contentObject = contentArray.getJSONObject(i);
						if(contentObject.getString("id").equals(mFamilyId)){
							familyName = contentObject.getString("name");
							mCustomChooseIds.familyName = familyName;
							JSONArray modelArray = contentObject.optJSONArray("model");
							for (int j = 0; j < modelArray.length(); j++){
								JSONObject modelObject = modelArray.optJSONObject(j);
								if(modelObject.getString("id").equals(mModelId)){
									modelName = modelObject.optString("name");
									mCustomChooseIds.modelName = modelName;
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The model tab shows the family name and the version tab the model name,
				// following the one-level label shift.
				mFamilyAndModelNameList.add(0,familyName);
				mFamilyAndModelNameList.add(1,modelName);

				((TextView) findViewById(R.id.model_text)).setText(mFamilyAndModelNameList.get(0));
				((TextView) findViewById(R.id.version_text)).setText(mFamilyAndModelNameList.get(1));

				cancelDialogForLoading();
			}
			@Override
			public void onNetFailResponse(Context cxt, String error, int errorCode) {
				cancelDialogForLoading();
				if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED){
					renewDiasAuthToken();
				} else {
					super.onNetFailResponse(cxt, error, errorCode);
				}
			}
		});

		return mFamilyAndModelNameList;
	}

	/**
	 * Same fetch as apiForModelAndFamilyNames, but it keeps only the family name, for the model
	 * tab label.
	 */
	private ArrayList<String> apiForModelNames(){
		showDialogForLoading();
		mFamilyAndModelNameList.clear();
		HttpUtils.getComponentTreeInfo(mActivity, mTypeId, true, mVendorId, null, null, new OnNetResponseListener() {
			@Override
			public void onNetDataResponse(JSONObject res, String response) {
				Log.d(TAG, "res: " + res);
				JSONArray contentArray = res.optJSONArray("content");
				String familyName = "";
				try {
					for (int i = 0; i < contentArray.length(); i++) {
						JSONObject contentObject = contentArray.getJSONObject(i);
						if(contentObject.getString("id").equals(mFamilyId)){
							familyName = contentObject.getString("name");

							mCustomChooseIds.familyName = familyName;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				mFamilyAndModelNameList.add(0,familyName);

				((TextView) findViewById(R.id.model_text)).setText(mFamilyAndModelNameList.get(0));

				cancelDialogForLoading();
			}
			@Override
			public void onNetFailResponse(Context cxt, String error, int errorCode) {
				cancelDialogForLoading();
				if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED){
					renewDiasAuthToken();
				} else {
					super.onNetFailResponse(cxt, error, errorCode);
				}
			}
		});

		return mFamilyAndModelNameList;
	}

	/**
	 * Pauses the analytics lifecycle collection that onResume starts.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Config.pauseCollectingLifecycleData();
	}
}
