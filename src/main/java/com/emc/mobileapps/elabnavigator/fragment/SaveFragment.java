/*
 * Shows the user's saved queries from the server as a searchable list and handles the adapter's
 * swipe actions: open or edit a query, delete it after confirmation, or share it by email.
 * mRequestType records which request was last started, so getData can repeat that request after a
 * 401 reply triggers token renewal through the stored-token and renew-token LiveData. The swipe
 * callbacks set mCurQureyId, mQueryName and mConfigTypeId before the detail, delete or share step
 * reads them. mSaveDataList keeps the full server list, and displayFilteredData passes either that
 * list or a filtered copy to the adapter, which sets the header count and the empty view.
 */
package com.emc.mobileapps.elabnavigator.fragment;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adobe.mobile.Config;
import com.emc.mobileapps.elabnavigator.DiasAuthToken;
import com.emc.mobileapps.elabnavigator.DiasTokenRepository;
import com.emc.mobileapps.elabnavigator.DiasTokenViewModel;
import com.emc.mobileapps.elabnavigator.ElabApplication;
import com.emc.mobileapps.elabnavigator.ElabUtils;
import com.emc.mobileapps.elabnavigator.R;
import com.emc.mobileapps.elabnavigator.activity.BaseMainActivity;
import com.emc.mobileapps.elabnavigator.activity.SelectConfigurationTableActivity;
import com.emc.mobileapps.elabnavigator.adapter.SavadQueryAdapter;
import com.emc.mobileapps.elabnavigator.analytics.ElabAnalytics;
import com.emc.mobileapps.elabnavigator.interfaces.OnSwipeItemClickListener;
import com.emc.mobileapps.elabnavigator.model.PostPutCustomerQuery;
import com.emc.mobileapps.elabnavigator.model.SavedData;
import com.emc.mobileapps.elabnavigator.net.HttpUtils;
import com.emc.mobileapps.elabnavigator.net.interfaces.OnNetResponseListener;
import com.emc.mobileapps.elabnavigator.utils.DellLyticsUtil;
import com.emc.mobileapps.elabnavigator.utils.Util;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as a back-stack listener in onCreateView and unregisters in onDestroyView, but
 * its onBackStackChanged body is empty.
 */
public class SaveFragment extends BaseFragment implements FragmentManager.OnBackStackChangedListener {
    public static final String TAG = SaveFragment.class.getSimpleName();
    /**
     * Values held by mRequestType; getData switches on them to decide which request to start
     * again.
     */
    public static final int QUERY_LIST = 0;
    public static final int DEL_QUERY = 1;
    public static final int QUERY_DETAIL = 2;
    /**
     * Unfiltered rows from the last successful load; the field is final, so the list handed to the
     * adapter's constructor stays the same object while it is cleared and refilled.
     */
    private final ArrayList<SavedData> mSaveDataList = new ArrayList<>();
    private SavadQueryAdapter mSwipeListViewAdapter;
    /**
     * Set when each request starts and reset to QUERY_LIST after a success or a non-401 failure;
     * on a 401 it is left as is, so getData after token renewal repeats the same request.
     */
    private int mRequestType = QUERY_LIST;
    private String mQueryName;
    /**
     * Id of the query the next detail, delete or share step works on; empty until a swipe callback
     * sets it.
     */
    private String mCurQureyId = "";
    private int mConfigTypeId;
    private RecyclerView listView = null;
    private TextView mCftvNoDataView = null;
    /**
     * Set in getQueryData and cleared in both of its callbacks; while it is true, getData does not
     * start a second list load, for example when onResume runs during a load.
     */
    private boolean isLoadingSavedQueries = false;
    /**
     * Start of the current list load; logDellLyticsEvent uses it for both the event date and the
     * elapsed time.
     */
    private long startTime = System.currentTimeMillis();
    public ImageView preferenceScreen;
    private TextView tvProfileName;
    RelativeLayout mRl;
    private Toolbar toolbar;
    private ImageView mSearch;
    private RecyclerView.LayoutManager layoutManager;
    private DiasTokenViewModel diasTokenModel;
    private DiasTokenRepository diasTokenRepository;
    private SearchView mSearchView;
    /**
     * Current filter text; an empty string means the full list is shown.
     */
    private String searchText = "";
    private TextView tvSavedQueries;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        getActivity().getWindow().setBackgroundDrawableResource(R.color.backgroundGray);
        Log.d("SaveFragmen", "----called----------");
        View layout = inflater.inflate(R.layout.save, container, false);

        // The host is cast to BaseMainActivity, and any other host throws ClassCastException; its
        // toolbar, search icon and action bar are hidden because this layout has its own search
        // view and header.
        toolbar = ((BaseMainActivity) getActivity()).mToolbar;
        toolbar.setVisibility(View.GONE);
        mSearch = ((BaseMainActivity) getActivity()).search;
        mSearch.setVisibility(View.GONE);
        ((BaseMainActivity) getActivity()).getSupportActionBar().hide();
        Config.setContext(getActivity().getApplicationContext());
        ElabAnalytics.trackState(getActivity(), "SaveFragment");
        listView = layout.findViewById(R.id.listview);
        tvSavedQueries = layout.findViewById(R.id.tvSavedQueries);
        mSearchView = layout.findViewById(R.id.searchView);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Limits the search view to the screen width minus the R.dimen._16dp size, so the expanded
        // field stays inside the screen.
        mSearchView.setMaxWidth(displayMetrics.widthPixels - getResources().getDimensionPixelSize(R.dimen._16dp));
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // mContext comes from BaseFragment; the adapter must exist before initSwipList, which
        // attaches the swipe listener to it.
        mSwipeListViewAdapter = new SavadQueryAdapter(mContext, mSaveDataList);
        listView.setAdapter(mSwipeListViewAdapter);
        preferenceScreen = layout.findViewById(R.id.right);
        tvProfileName = layout.findViewById(R.id.tvProfileName);
        if (ElabApplication.getUserInfo() != null) {
            // Builds initials from the first character of each name, using "E" or "L" when a name
            // is null; for example "Ann" and "Lee" give "AL", and "Ann" with a null last name also
            // gives "AL".
            String profileName = (ElabApplication.getUserInfo()
                    .getFirstName() != null ? (String.valueOf(ElabApplication.getUserInfo()
                    .getFirstName().charAt(0))) : "E") + (ElabApplication.getUserInfo()
                    .getLastName() != null ? (String.valueOf(ElabApplication.getUserInfo()
                    .getLastName().charAt(0))) : "L");
            tvProfileName.setText(profileName);
        }
        // The ViewModel is scoped to the activity, so fragments of the same activity share one
        // DiasTokenViewModel and its renew-token LiveData.
        diasTokenModel = ViewModelProviders.of(getActivity()).get(DiasTokenViewModel.class);
        diasTokenRepository = DiasTokenRepository.getDiasTokenRepository(ElabApplication.getInstance());
        tvProfileName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseMainActivity) getActivity()).showFragment(4);
            }
        });
        mCftvNoDataView = layout.findViewById(R.id.cftvNoDataView);
        mRl = layout.findViewById(R.id.rl_no_data_view);
        initSwipList();
        getActivity().getFragmentManager().addOnBackStackChangedListener(this);
        // No request has started yet; onResume calls getData, which loads the list.
        mRequestType = QUERY_LIST;

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Every keystroke filters the rows already in memory; no network request is made.
                searchText = s;
                displayFilteredData();
                return false;
            }
        });
        mSearchView.findViewById(R.id.search_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapses the search view and brings back the header that the focus listener
                // hid.
                mSearchView.setIconified(true);
                mSearchView.onActionViewCollapsed();
                tvSavedQueries.setVisibility(View.VISIBLE);
            }
        });
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tvSavedQueries.setVisibility(View.GONE);
                }
            }
        });
        return layout;
    }

    /**
     * Matches on the query name, ignoring case, by substring; for example the search "back"
     * matches "Daily Backup". An empty search passes mSaveDataList itself, and otherwise a new
     * list is built, so mSaveDataList is never changed here.
     */
    private void displayFilteredData() {
        if (searchText.isEmpty()) {
            setDataToAdapter(mSaveDataList);
        } else {
            ArrayList<SavedData> filteredData = new ArrayList<>();
            for (int i = 0; i < mSaveDataList.size(); i++) {
                if (mSaveDataList.get(i).name.toLowerCase().contains(searchText.toLowerCase())) {
                    filteredData.add(mSaveDataList.get(i));
                }
            }
            setDataToAdapter(filteredData);
        }
    }

    @Override
    public void onResume() {
        // Runs getData on every resume, so the list is reloaded after returning from the detail
        // screen, or a pending detail request is repeated (see getQueryDetail).
        super.onResume();
        Log.d("SaveFragmen onresume", "----called----------");
        toolbar.setVisibility(View.GONE);
        mSearch.setVisibility(View.GONE);
        ((BaseMainActivity) getActivity()).getSupportActionBar().hide();
        getData();
    }

    /**
     * Forces a list reload whatever request was last started.
     */
    public void updateQueryData() {
        mRequestType = QUERY_LIST;
        getData();
    }

    public void initSwipList() {
        mSwipeListViewAdapter.setOnSwipeItemClickListener(new OnSwipeItemClickListener() {
            @Override
            public void OnSwipeItemClick(String id, String name, int configTypeId) {
                // Stored for getQueryDetail's intent extras and for a repeat after token renewal.
                mCurQureyId = id;
                mQueryName = name;
                mConfigTypeId = configTypeId;
                getQueryDetail();
            }

            @Override
            public void OnSwipeItemDel(final String id, String name) {
                // The id is stored only when OK is pressed, so Cancel leaves mCurQureyId as it
                // was.
                View layout = LayoutInflater.from(mContext).inflate(R.layout.alert_content, null);
                TextView tv = layout.findViewById(R.id.content_text);
                tv.setText(R.string.del_alert);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.MyDialogTheme);
                builder.setTitle(R.string.alert).setView(layout).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCurQureyId = id;
                        deleQuery();

                    }
                }).setNegativeButton(R.string.cancel, null);
                builder.show();
            }

            @Override
            public void OnSwipeItemEdit(String id, String name, int configTypeId) {
                mCurQureyId = id;
                mQueryName = name;
                mConfigTypeId = configTypeId;
                ElabAnalytics.trackEditQuery(mContext);
                getQueryDetail();
                // The detail request is asynchronous, so the name is stored on the shared
                // PostPutCustomerQuery instance before the response arrives.
                PostPutCustomerQuery.getInstance().queryName = mQueryName;
            }

            @Override
            public void OnSwipeItemShare(String id, String name, String configName) {
                mCurQureyId = id;
                mQueryName = name;

                try {
                    // URLEncoder encodes a space as '+', which is then turned into %20; for
                    // example "My Query" becomes "My%20Query".
                    String encodeQueryName = URLEncoder.encode(name, "utf-8").replace("+", "%20");
                    // The link carries queryId (added unencoded), the encoded queryName and
                    // emailFlag=Y.
                    StringBuilder stringBuilder = new StringBuilder("https://navigator.example/eln/advancedQuery")
                            .append("?").append("queryId").append("=").append(mCurQureyId).append("&").append("queryName")
                            .append("=").append(encodeQueryName).append("&").append("emailFlag").append("=").append("Y");
                    String url = stringBuilder.toString();
                    String emailBody = "<html><body>This email contains instructions on how to load an E-Lab interoperability " +
                            "Navigator query.It assumes that you are an E-Lab interoperability Navigator user."
                            + "<br></br>";

                    emailBody += "<br></br>" + "To load the emailed query, click the following URL:" + "<br></br>";
                    emailBody += "<br></br>" + "<a href=\"" + url + "\">" + url + "</a>" + "<br></br>";
                    emailBody += "<br></br>" + "This will load the query in E-Lab interoperability Navigator browser window.";
                    emailBody += "<br></br>";
                    emailBody += "<br></br>";
                    emailBody += "Thanks for using E-Lab interoperability Navigator!</body></html>";

                    // The recipient array is empty, the subject is the query name, and the HTML
                    // body is converted by Html.fromHtml.
                    Util.openDefaultMailClient(getActivity(), new String[]{}, mQueryName, Html.fromHtml(emailBody), getString(R.string.share_query), false, 1001, null);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    // Runs (or re-runs, e.g. after a token renewal) the request of the current request type.
    @Override
    public void getData() {
        Log.d(TAG, "getData: ");
        // Only QUERY_LIST has a guard against a request already in flight; the detail and delete
        // branches always send a new request.
        if (mRequestType == QUERY_LIST) {
            if (!isLoadingSavedQueries) {
                getQueryData();
            }
        } else if (mRequestType == QUERY_DETAIL) {
            getQueryDetail();
        } else if (mRequestType == DEL_QUERY) {
            deleQuery();
        }
    }

    /**
     * Sets DEL_QUERY before sending, so a 401 followed by renewal makes getData send the delete
     * for the same mCurQureyId again.
     */
    public void deleQuery() {

        mRequestType = DEL_QUERY;
        showDialogForLoading();
        HttpUtils.delQuery(mContext, mCurQureyId, new OnNetResponseListener() {
            @Override
            public void onNetDataResponse(JSONObject jsonObject, String result) {
                Log.d(TAG, "res: " + jsonObject);
                Toast.makeText(mContext, "Successfully Deleted", Toast.LENGTH_SHORT).show();
                cancelDialogForLoading();
                mRequestType = SaveFragment.QUERY_LIST;
                // After a delete the list is loaded again from the server, not edited locally.
                getData();
            }

            @Override
            public void onNetFailResponse(Context context, String result, int errorCode) {
                cancelDialogForLoading();
                if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // mRequestType stays DEL_QUERY so the delete is repeated once the token is
                    // renewed.
                    renewDiasAuthToken();
                } else {
                    // Reset before the default failure handling, so the next onResume loads the
                    // list and does not repeat the failed delete.
                    mRequestType = QUERY_LIST;
                    super.onNetFailResponse(context, result, errorCode);
                }
            }
        });
    }

    /**
     * Reads the stored token, asks the ViewModel to renew it, and on a non-empty result saves it
     * in ElabApplication and shared preferences, then reruns getData. A null stored token does
     * nothing, and an empty renewed token shows a toast and logs the user out. Callers close the
     * loading dialog first, and getData opens it again.
     */
    private void renewDiasAuthToken() {
        final LiveData<DiasAuthToken> diasToken = diasTokenRepository.getDiasToken();
        diasToken.observe(getActivity(), new Observer<DiasAuthToken>() {
            @Override
            public void onChanged(final DiasAuthToken diasAuthToken) {
                // Removing the observer on its first value makes each observer one-shot, so later
                // emissions of the same LiveData do not start another renewal.
                diasToken.removeObserver(this);
                if (diasAuthToken != null) {
                    try {
                        if (ElabUtils.isInternetConnected(getActivity())) {
                            diasTokenModel.renewDiasToken(diasAuthToken);
                            final LiveData<String> renewToken = diasTokenModel.getRenewToken();
                            renewToken.observe(getActivity(), new Observer<String>() {
                                @Override
                                public void onChanged(String renewedDiasToken) {
                                    renewToken.removeObserver(this);
                                    try {
                                        if (StringUtils.isNotEmpty(renewedDiasToken)) {
                                            ElabApplication.setAccessToken(renewedDiasToken);
                                            ElabApplication.getElabSharedPreferences().setSavedDiasToken(renewedDiasToken);
                                            // Restarts the timer so the analytics event measures
                                            // the repeated load and not the failed one.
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
     * Loads the list and replaces mSaveDataList; the loading flag and dialog are cleared in both
     * callbacks.
     */
    public void getQueryData() {
        startTime = System.currentTimeMillis();
        isLoadingSavedQueries = true;
        showDialogForLoading();
        mRequestType = QUERY_LIST;
        HttpUtils.getQuerys(mContext, new OnNetResponseListener() {
            @Override
            public void onNetDataResponse(JSONObject jsonObject, String result) {
                Log.d(TAG, "res: " + jsonObject);
                // Old rows are cleared, and the adapter notified, before the response is parsed.
                mSaveDataList.clear();
                mSwipeListViewAdapter.notifyDataSetChanged();
                JSONArray jsonArray = jsonObject.optJSONArray("content");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.optJSONObject(i);
                    SavedData data = new SavedData();
                    // org.json's optString gives "" and optInt gives 0 for a missing field, so
                    // incomplete items are still added.
                    data.name = item.optString("queryName");
                    data.id = item.optString("queryId");
                    data.categoryName = item.optString("categoryName");
                    data.configName = item.optString("configName");
                    data.configTypeId = item.optInt("configTypeId");
                    data.subCategoryName = item.optString("subCategoryName");
                    // Only the href of the first entry in "links" is kept; with no links, href
                    // stays unset.
                    JSONArray array = item.optJSONArray("links");
                    if (array != null && array.length() > 0) {
                        JSONObject link = array.optJSONObject(0);
                        data.href = link.optString("href");
                    }
                    mSaveDataList.add(data);
                }
                // Applies the current searchText again, so a search in progress still holds after
                // a reload.
                displayFilteredData();
                cancelDialogForLoading();
                isLoadingSavedQueries = false;
                // Fixed codes are logged, 200 for success and 400 for any failure, not the HTTP
                // status received.
                logDellLyticsEvent(200, "Load Success");
            }

            @Override
            public void onNetFailResponse(Context context, String result, int errorCode) {
                cancelDialogForLoading();
                isLoadingSavedQueries = false;
                logDellLyticsEvent(400, "Load Failed");
                // The failure is logged before renewal starts, and the repeated load logs its own
                // event.
                if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    renewDiasAuthToken();
                } else
                    super.onNetFailResponse(context, result, errorCode);
            }
        });
    }

    /**
     * The header counts only the rows shown; for example, 3 matches out of 10 saved queries shows
     * 3. An empty list hides the RecyclerView and shows the no-data layout.
     */
    private void setDataToAdapter(ArrayList<SavedData> item) {
        tvSavedQueries.setText(getString(R.string.saved_queries, String.valueOf(item.size())));
        mSwipeListViewAdapter.setData(item, searchText);
        if (item.size() == 0) {
            listView.setVisibility(View.GONE);
            mRl.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            mRl.setVisibility(View.GONE);
        }
    }

    private void logDellLyticsEvent(int statusCode, String statusMessage) {
        // The event's date is the load's start time, and its duration is the current time minus
        // startTime, converted by ElabUtils.toSeconds.
        String dateTime = ElabUtils.getDate(new Date(startTime));
        DellLyticsUtil.logEvent(100181820, "load",
                "load_view", dateTime, statusCode, statusMessage, ElabUtils.toSeconds(System.currentTimeMillis() - startTime), statusMessage);
    }

    /**
     * Disables the list so no more taps arrive while the request runs; both callbacks enable it
     * again.
     */
    public void getQueryDetail() {
        listView.setEnabled(false);
        showDialogForLoading();
        mRequestType = QUERY_DETAIL;
        HttpUtils.getQueryDetail(mContext, mCurQureyId, new OnNetResponseListener() {
            @Override
            public void onNetDataResponse(JSONObject jsonObject, String result) {
                Log.d(TAG, "res: " + jsonObject);
                Intent intent = new Intent(mContext, SelectConfigurationTableActivity.class);
                // Passes the raw response text and the stored name and config type; the extra keys
                // are used exactly as spelled.
                intent.putExtra("data", result);
                intent.putExtra("query_name", mQueryName);
                intent.putExtra("confif_type_id", mConfigTypeId);
                intent.putExtra("navigation", 0);

                // Starts the activity only while the fragment is attached and the app is visible;
                // otherwise mRequestType stays QUERY_DETAIL, and the next onResume repeats the
                // request and opens the screen then.
                if (getActivity() != null && ElabApplication.isActivityVisible()) {
                    startActivity(intent);
                    mRequestType = QUERY_LIST;
                }

                listView.setEnabled(true);
                cancelDialogForLoading();
            }

            @Override
            public void onNetFailResponse(Context context, String result, int errorCode) {
                cancelDialogForLoading();
                listView.setEnabled(true);
                if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // mRequestType stays QUERY_DETAIL, so getData after renewal requests the same
                    // query detail again.
                    renewDiasAuthToken();
                } else {
                    mRequestType = QUERY_LIST;
                    super.onNetFailResponse(context, result, errorCode);
                }
            }
        });
    }

    public void closeLayout() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView, so the fragment manager no longer calls back
        // into a fragment whose view is gone.
        getActivity().getFragmentManager().removeOnBackStackChangedListener(this);
    }

    @Override
    public void onBackStackChanged() {

    }
}
