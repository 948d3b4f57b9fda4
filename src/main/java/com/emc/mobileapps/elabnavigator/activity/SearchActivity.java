/*
 * Provides a search screen that queries a server as the user types into one field and lists the
 * matches found within the category given by the launching intent. Each edit goes through the
 * TextWatcher, which fires a request once at least three characters are present and the text has
 * grown. The response fills three parallel lists of labels, object ids and vendors, ordered by
 * vendor. A tap on a row stores the chosen item's path, vendor, label and a fragment name in the
 * default shared preferences, then closes the activity. The field totalCount carries the last
 * result count between the watcher's callbacks to decide when the no-results panel is shown.
 */
package com.emc.mobileapps.elabnavigator.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.adobe.mobile.Config;
import com.emc.mobileapps.elabnavigator.R;
import com.emc.mobileapps.elabnavigator.adapter.SearchAdapter;
import com.emc.mobileapps.elabnavigator.analytics.ElabAnalytics;
import com.emc.mobileapps.elabnavigator.model.FilterSearchResult;
import com.emc.mobileapps.elabnavigator.net.HttpUtils;
import com.emc.mobileapps.elabnavigator.net.interfaces.OnNetResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {

    public static final String TAG = SearchActivity.class.getSimpleName();

    /**
     * Read from the intent extras "id" and "searchName" in onCreate; the id scopes every search
     * request and the name only feeds the field's hint.
     */
    String mTypeId;
    String mTypeName;

    TextView mTxtCount;

    EditText editText;
    RelativeLayout mRlBeforeSearch,mRlNoResultsSearch,mRlListViewSearch;
    ImageView mImgBack,mImgCancel;
    ListView listview;

    /**
     * Count string from the most recent response, kept so that the before and after text callbacks
     * can re-show the no-results panel while the user keeps editing.
     */
    private String totalCount;
    /**
     * Scratch values overwritten for each result while a response is parsed.
     */
    String objectId;
    String vendor;
    String displayName;


    ArrayAdapter adapter;


    /**
     * These three lists run in parallel: index i of each describes the same row, and the click
     * handler relies on this to map a list position to its path and vendor.
     */
    ArrayList<String> mySearchDisplayName = new ArrayList<>();

    ArrayList<String> mySearchObjectId = new ArrayList<>();
    ArrayList<String> mySearchObjectVendor = new ArrayList<>();

    /**
     * Every parsed result of the latest response, sorted by vendor before the parallel lists are
     * built from it.
     */
    public List<FilterSearchResult> myCustomSearchItems = new ArrayList<FilterSearchResult>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);

        // The analytics library gets the application context before the screen state is tracked.
        Config.setContext(getApplicationContext());
        ElabAnalytics.trackState(SearchActivity.this, "SearchActivity");

        mTypeId = getIntent().getStringExtra("id");
        mTypeName = getIntent().getStringExtra("searchName");

        editText = findViewById(R.id.edt_search);
        editText.setHint("Search "+ mTypeName);

        editText.setCursorVisible(true);
        editText.requestFocus();

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open so the focused search field can be typed into at once.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        mTxtCount = findViewById(R.id.text_result_number);

        mRlBeforeSearch = findViewById(R.id.rl_start_search);
        mRlBeforeSearch.setVisibility(View.VISIBLE);

        mRlNoResultsSearch = findViewById(R.id.rl_no_search_results);
        mRlListViewSearch = findViewById(R.id.rl_search_listview);

        mImgBack = findViewById(R.id.left_back);
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mImgCancel = findViewById(R.id.cancel_icon);
        mImgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher with count 0, which does not pass the growth
                // test, so no request is sent.
                editText.setText("");
                mRlListViewSearch.setVisibility(View.GONE);
                mRlNoResultsSearch.setVisibility(View.GONE);
            }
        });

        listview = findViewById(R.id.recycler_view_search);

        //setting the text change listener to the EditText
        editText.addTextChangedListener(searchTextWatcher);

    }

    /**
     * Any touch while a view has focus hides the keyboard; the event is still passed on, so taps
     * on rows and icons work as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(ev);
    }

    private TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            mRlBeforeSearch.setVisibility(View.GONE);
            mRlNoResultsSearch.setVisibility(View.GONE);

            // Only growing edits of at least three characters search: typing the third letter of
            // "abc" gives count 1 and before 0, so a request goes out, while deleting back to
            // "abcd" from "abcde" gives count 0 and sends none.
            if (count > before && charSequence.length() >= 3) {
                // The lists are emptied before the request, so a slow or failed response leaves
                // them empty instead of holding the previous search's rows.
                mySearchDisplayName.clear();
                myCustomSearchItems.clear();
                mySearchObjectId.clear();
                mySearchObjectVendor.clear();
                final String searchText = charSequence.toString();
                HttpUtils.getSearchResult(getApplicationContext(), mTypeId, charSequence.toString(), new OnNetResponseListener() {
                    @Override
                    public void onNetDataResponse(JSONObject response, String msg) {
                        Log.d(TAG,"res: "+ response);
                        if (!searchText.equals(editText.getText().toString())) {
                            return; // an earlier text: only the latest search is shown
                        }
                        try {

                            totalCount = response.getString("totalCount");

                            // A count of "0" shows the no-results panel; any other value hides it,
                            // and the count line is set either way.
                            mRlNoResultsSearch.setVisibility(totalCount.equals("0") ? View.VISIBLE : View.GONE);
                            mTxtCount.setText(totalCount + " Results");

                            mRlListViewSearch.setVisibility(View.VISIBLE);

                            mImgCancel.setVisibility(View.VISIBLE);

                            if (totalCount != null && !totalCount.equals("0")) {
                                JSONArray resultsObjArray = response.getJSONArray("results");

                                for (int i = 0; i < resultsObjArray.length(); i++) {
                                    JSONObject res = resultsObjArray.getJSONObject(i);

                                    objectId = res.getString("objectId");
                                    displayName = res.getString("displayName");
                                    vendor = res.getString("vendor");
                                    FilterSearchResult filterSearchResult = new FilterSearchResult(objectId, displayName, vendor);
                                    myCustomSearchItems.add(filterSearchResult);
                                    // Collections.sort is stable and compares only vendors,
                                    // ignoring case, so results from one vendor keep the order the
                                    // server sent them in.
                                    Collections.sort(myCustomSearchItems, new FilterSearchResultComparator());
                                }

                                // Each row's label is the vendor, a space and the display name; a
                                // label already present is skipped, so the first result in sorted
                                // order wins.
                                for (int i = 0; i < myCustomSearchItems.size(); i++) {
                                    if (mySearchDisplayName.contains(myCustomSearchItems.get(i).getVendor() + " " + myCustomSearchItems.get(i).getDisplayName())) {
                                        continue; // a duplicate the list leaves out: its id and vendor too
                                    }
                                    mySearchDisplayName.add(myCustomSearchItems.get(i).getVendor() + " " + myCustomSearchItems.get(i).getDisplayName());
                                    mySearchObjectId.add((myCustomSearchItems.get(i).getObjectId()));
                                    mySearchObjectVendor.add(myCustomSearchItems.get(i).getVendor());
                                }

                                // After the loop above the labels are unique, so this pass through
                                // an insertion-ordered set keeps them in the same order and index
                                // alignment with the id and vendor lists holds.
                                LinkedHashSet<String> hashSet = new LinkedHashSet<>();
                                hashSet.addAll(mySearchDisplayName);
                                mySearchDisplayName.clear();
                                mySearchDisplayName.addAll(hashSet);


                                // A new adapter is built for each response and given the query
                                // text alongside the labels.
                                adapter = new SearchAdapter(SearchActivity.this, R.layout.search_row, R.id.tv_name, mySearchDisplayName, charSequence.toString());
                                listview.setAdapter(adapter);
                                adapter.notifyDataSetChanged();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }


        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Every panel and the cancel icon are hidden at the start of each edit; the no-results
            // panel returns right away if the last response had zero results.
            mRlBeforeSearch.setVisibility(View.GONE);
            mRlListViewSearch.setVisibility(View.GONE);
            mImgCancel.setVisibility(View.GONE);
            mRlNoResultsSearch.setVisibility(View.GONE);

            if (totalCount != null && totalCount.equals("0")) {
                mRlNoResultsSearch.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            mRlBeforeSearch.setVisibility(View.GONE);
            // The click listener is attached again on each edit of three or more characters; it
            // reads the parallel lists when a row is tapped, so it always uses the rows of the
            // latest response that was handled.
            if (editable.length() >= 3) {
                mRlNoResultsSearch.setVisibility(View.GONE);
                mImgCancel.setVisibility(View.GONE);
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // the number of path segments decides which fragment is opened
                        String[] segments = mySearchObjectId.get(position).split("/", 5);
                        // With a limit of 5, split never yields more than five parts: "a/b/c"
                        // gives 3 and opens FamilyFrag, while "a/b/c/d/e/f" gives 5 (the last part
                        // "e/f") and opens VersionFrag.
                        if (segments.length == 5) {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SearchActivity.this).edit();
                            editor.putString("fragment", "VersionFrag");
                            editor.putString("path", mySearchObjectId.get(position));
                            editor.putString("vendor", mySearchObjectVendor.get(position));
                            editor.putString("displayName", mySearchDisplayName.get(position));
                            // commit writes synchronously, so the values are stored before finish
                            // closes the screen.
                            editor.commit();
                        } else if (segments.length == 4) {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SearchActivity.this).edit();
                            editor.putString("fragment", "ModelFrag");
                            editor.putString("path", mySearchObjectId.get(position));
                            editor.putString("vendor", mySearchObjectVendor.get(position));
                            editor.putString("displayName", mySearchDisplayName.get(position));
                            editor.commit();
                        } else if (segments.length == 3) {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SearchActivity.this).edit();
                            editor.putString("fragment", "FamilyFrag");
                            editor.putString("path", mySearchObjectId.get(position));
                            editor.putString("vendor", mySearchObjectVendor.get(position));
                            editor.putString("displayName", mySearchDisplayName.get(position));
                            editor.commit();
                        } else if (segments.length == 2) {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SearchActivity.this).edit();
                            editor.putString("fragment", "VendorFrag");
                            editor.putString("path", mySearchObjectId.get(position));
                            editor.putString("vendor", mySearchObjectVendor.get(position));
                            editor.putString("displayName", mySearchDisplayName.get(position));
                            editor.commit();
                        }

                        // An id with no slash, giving a single part, writes nothing to the
                        // preferences, yet the screen still closes.
                        finish();

                    }
                });

                if (totalCount != null && totalCount.equals("0")) {
                    mRlNoResultsSearch.setVisibility(View.VISIBLE);
                }
            }
            else{
                // Below three characters no listener is set, but a zero result from an earlier
                // search still shows the no-results panel.
                if (totalCount != null && totalCount.equals("0")) {
                    mRlNoResultsSearch.setVisibility(View.VISIBLE);
                }
            }

        }
    };

    /**
     * Orders results by vendor name alone, ignoring case; the display name is not compared.
     */
    private class FilterSearchResultComparator implements Comparator<FilterSearchResult> {

        @Override
        public int compare(FilterSearchResult o1, FilterSearchResult o2) {
            return o1.getVendor().compareToIgnoreCase(o2.getVendor());
        }
    }
}
