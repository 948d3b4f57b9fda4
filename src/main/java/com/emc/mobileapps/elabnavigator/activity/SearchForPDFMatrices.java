/*
 * Implements a screen where the user searches support-matrix PDFs as they type, sees the matching
 * file names, and opens a tapped PDF in an external viewer app. Typing two or more characters in
 * the search box starts a search; its Retrofit callback fills searchResults and
 * mySearchDisplayName and builds the list adapter. Tapping a row sets pdfTitle and url and calls
 * getData, which checks the viewer app with getAppState before downloadPDF fetches the file and
 * opens it through a FileProvider URI. A 401 response renews the token. A null pdfTitle tells
 * getData to repeat the search instead of downloading. Only the response to the latest search call
 * is applied.
 */
package com.emc.mobileapps.elabnavigator.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.emc.mobileapps.elabnavigator.ElabApplication;
import com.emc.mobileapps.elabnavigator.ElabUtils;
import com.emc.mobileapps.elabnavigator.R;
import com.emc.mobileapps.elabnavigator.adapter.SearchAdapter;
import com.emc.mobileapps.elabnavigator.interfaces.GetPdfDataService;
import com.emc.mobileapps.elabnavigator.model.SearchPDFResults;
import com.emc.mobileapps.elabnavigator.net.HttpUtils;
import com.emc.mobileapps.elabnavigator.net.RetrofitInstance;
import com.emc.mobileapps.elabnavigator.net.callback.FileCallback;
import com.emc.mobileapps.elabnavigator.net.utils.ToastUitl;
import com.emc.mobileapps.elabnavigator.utils.Constant;
import com.emc.mobileapps.elabnavigator.utils.DellLyticsUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Search scope comes from the launching intent's extras; requests run asynchronously, and the UI
 * panels are switched between the before-search, no-results and result-list layouts.
 */
public class SearchForPDFMatrices extends BaseActivity {
    EditText editText;
    TextView mTxtCount;
    ImageView mImgBack;
    ImageView mImgCancel;
    RelativeLayout mRlBeforeSearch;
    RelativeLayout mRlNoResultsSearch;
    RelativeLayout mRlListViewSearch;
    ListView listview;
    ArrayAdapter adapter;
    String parentSelectedString;
    /**
     * Holds the most recently enqueued search; onResponse compares its own call against this
     * field, so a reply to an older, slower request is dropped.
     */
    private Call<ArrayList<SearchPDFResults>> call;
    private CharSequence searchText;
    /**
     * Row count from the last successful search, starting at 0; the text watcher shows the
     * no-results panel while it is zero, even before any search has run.
     */
    private int totalCount;
    /**
     * Kept in the same order and length as mySearchDisplayName, so a list position can index it
     * directly when an item is clicked.
     */
    private ArrayList<SearchPDFResults> searchResults=new ArrayList<>();
    private String status;
    private AlertDialog.Builder builder;
    String parentSelectedFromChild;
    String childSelectedString;
    private String url;
    /**
     * Display strings of the form "fileName (level2)"; these back the adapter, and duplicates are
     * removed from this list and from searchResults together.
     */
    private ArrayList<String> mySearchDisplayName=new ArrayList<>();
    String PDFViewerLink=null;
    /**
     * Result of getAppState for the chosen viewer package; it stays -1 until getData runs.
     */
    int value=-1;
    /**
     * File name of the tapped result; getData treats null as "repeat the search" rather than
     * "download".
     */
    String pdfTitle="";
    private File mFile;
    /**
     * These three codes are returned by getAppState; downloadPDF downloads only on ENABLED and
     * sends both other codes to the install prompt.
     */
    public static final int ENABLED = 0;
    public static final int DISABLED = 1;
    public static final int NOT_INSTALLED = 3;
    private String PACKAGE_NAME;
    /**
     * Set when the activity object is constructed; onCreate uses it as the start time and to
     * measure how long loading took.
     */
    private long startTime=System.currentTimeMillis();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_for_pdf_matrices);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Read once here so that downloadPDF can choose which install prompt to show from the
        // application id.
        PACKAGE_NAME = mContext.getApplicationContext().getPackageName();
        Bundle extras = getIntent().getExtras();
        // PARENTFRAGMENTSELECTION takes priority over the parent/child pair; with neither extra
        // present, every level parameter in getSearchData falls back to "ALL".
        if(extras != null){
           if(extras.getString("PARENTFRAGMENTSELECTION") != null){
               parentSelectedString = extras.getString("PARENTFRAGMENTSELECTION");
           }else if(extras.getString("PARENT_SELECTED_ITEM") != null){
               parentSelectedFromChild = extras.getString("PARENT_SELECTED_ITEM");
               childSelectedString = extras.getString("CHILD_SELECTED_ITEM");
           }
        }
        builder = new AlertDialog.Builder(this);
        editText = findViewById(R.id.edt_search_pdf_matrices);
        editText.setHint("Enter minimum two letters");
        editText.setCursorVisible(true);
        // The search box gets focus and the keyboard is requested at once, so the user can type
        // without tapping the field first.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText,InputMethodManager.SHOW_IMPLICIT);
        mTxtCount = findViewById(R.id.text_result_number_pdf_matrices);
        mRlBeforeSearch = findViewById(R.id.rl_start_search_pdf_matrices);
        mRlBeforeSearch.setVisibility(View.VISIBLE);
        mRlNoResultsSearch=findViewById(R.id.rl_no_search_results_pdf_matrices);
        mRlListViewSearch=findViewById(R.id.rl_search_listview_pdf_matrices);
        mImgBack = findViewById(R.id.left_back_pdf_matrices);
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mImgCancel = findViewById(R.id.cancel_icon_pdf_matrices);
        mImgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text triggers the text watcher. That does not start a search,
                // because no characters were added.
                editText.setText("");
                mRlListViewSearch.setVisibility(View.GONE);
                mRlNoResultsSearch.setVisibility(View.GONE);
            }
        });
        listview=findViewById(R.id.recycler_view_search_pdf_matrices);
        editText.addTextChangedListener(searchTextWatcher);

        /*************************Dell-lytics Code Starts **********************************/
        DellLyticsUtil.logEvent(100181831,"load","load_view", ElabUtils.getDate(new Date(startTime)), 200,"Load Success", ElabUtils.toSeconds(System.currentTimeMillis() - startTime),"Load Success");

        /*************************Dell-lytics Code ends **********************************/
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Every touch on the screen hides the keyboard first, then the event is passed on
        // normally, so taps still reach list rows and buttons.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(event);
    }

    private TextWatcher searchTextWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Every edit hides all panels first; the callbacks below and the search response then
            // decide which panel becomes visible again.
            mRlBeforeSearch.setVisibility(View.GONE);
            mRlListViewSearch.setVisibility(View.GONE);
            mImgCancel.setVisibility(View.GONE);
            mRlNoResultsSearch.setVisibility(View.GONE);

            if(totalCount == 0)
            {
                mRlNoResultsSearch.setVisibility(View.VISIBLE);
            }
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mRlBeforeSearch.setVisibility(View.GONE);
            mRlNoResultsSearch.setVisibility(View.GONE);
            // count > before is true only when characters were added (typing or pasting), so
            // deletions never send a request. Example: typing the second letter of "ab" gives
            // count=1, before=0 and length 2, so a search runs; deleting from "abc" to "ab" gives
            // count=0, before=1, so no search runs.
            if(count > before && s.length()>=2) {
                searchText = s;
                // Display names are cleared before each request so the response that is accepted
                // builds its list from an empty start.
                mySearchDisplayName.clear();
                getSearchData(searchText);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            mRlBeforeSearch.setVisibility(View.GONE);
            if(s.length() >=2){

                mRlNoResultsSearch.setVisibility(View.GONE);
                mImgCancel.setVisibility(View.GONE);
                // The click listener is registered again on every edit that leaves two or more
                // characters; it reads searchResults at the clicked position, which depends on the
                // deduplication keeping both lists aligned.
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView parent, View view, int position, long id) {
                        pdfTitle = searchResults.get(position).getFileName();
                        // Both url and pdfTitle are stored in fields because downloadPDF reads
                        // them later, after the viewer app has been checked.
                        url="https://gateway.example/PROD/elab-navigator/v1/dessm/fileByName?fileName="+pdfTitle;
                    getData();
                    }
                });
                if(totalCount == 0)
                {
                    mRlNoResultsSearch.setVisibility(View.VISIBLE);
                }
            }else{

                if(totalCount == 0)
                {
                    mRlNoResultsSearch.setVisibility(View.VISIBLE);
                }
            }
        }
    };


    private void getSearchData(CharSequence searchText) {
        GetPdfDataService apiService = RetrofitInstance.getRetrofitInstance().create(GetPdfDataService.class);
        Map<String, String> optionsMap = new HashMap<>();
        // Example: opened with only PARENTFRAGMENTSELECTION set, a query "vm" sends level1 set to
        // that value, level2 and level3 as "ALL", and searchText "vm".
        if(parentSelectedString != null){
            optionsMap.put("level1SearchParam",parentSelectedString);
            optionsMap.put("level2SearchParam","ALL");
            optionsMap.put("level3SearchParam","ALL");
            optionsMap.put("searchText",String.valueOf(searchText));
        } else if (parentSelectedFromChild != null){

            optionsMap.put("level1SearchParam",parentSelectedFromChild);
            optionsMap.put("level2SearchParam",childSelectedString);
            optionsMap.put("level3SearchParam","ALL");
            optionsMap.put("searchText",String.valueOf(searchText));
        }else{
            optionsMap.put("level1SearchParam","ALL");
            optionsMap.put("level2SearchParam","ALL");
            optionsMap.put("level3SearchParam","ALL");
            optionsMap.put("searchText",String.valueOf(searchText));
        }
        // The call is stored in the field before enqueue, so when several searches are in flight
        // only this newest one passes the identity check in onResponse.
        call = apiService.getSearchSupportMatrices(ElabApplication.getUserClientId(),ElabApplication.getElabSharedPreferences().getSavedDiasToken(),optionsMap);
        Log.wtf("Url Called", "" + call.request().url());
        call.enqueue(new Callback <ArrayList<SearchPDFResults>>() {
            @Override
            public void onResponse(Call<ArrayList<SearchPDFResults>> call, Response<ArrayList<SearchPDFResults>> response) {
                if (call != SearchForPDFMatrices.this.call) {
                    return; // an earlier search: only the latest one is shown
                }

                /*************************Dell-lytics Code Starts **********************************/
                DellLyticsUtil.logEvent(100181818,"load","network_call",ElabUtils.getDate(new Date(response.raw().sentRequestAtMillis())),response.code(),response.message(),ElabUtils.toSeconds(response.raw().receivedResponseAtMillis()-response.raw().sentRequestAtMillis()),ElabUtils.getAPIStatus(response.code()));
                /*************************Dell-lytics Code ends **********************************/

                switch(response.code()){
                    case HttpURLConnection.HTTP_OK://success
                        Log.d("SearchForPDF", "supportMatricesList : "+response.code());
                        // The response body replaces the previous result list entirely; the
                        // no-results panel depends only on whether the new list is empty.
                        searchResults = response.body();
                        if (searchResults.size() == 0) {
                            mRlNoResultsSearch.setVisibility(View.VISIBLE);
                        } else {
                            mRlNoResultsSearch.setVisibility(View.GONE);
                        }
                        totalCount=searchResults.size();
                        mTxtCount.setText(totalCount + " Results");
                        mRlListViewSearch.setVisibility(View.VISIBLE);
                        mImgCancel.setVisibility(View.VISIBLE);
                        Log.d("valuepdf::", ":"+response);
                        // Example: rows A(x), A(x), B(y). At i=1 the duplicate is removed and i
                        // steps back, so the next pass looks at B(y), which has moved into index
                        // 1. The display list briefly holds A(x) twice, and the set below reduces
                        // it to A(x), B(y), matching the two rows left in searchResults.
                        for(int i=0;i<searchResults.size();i++) {
                            String searchresult=searchResults.get(i).getFileName() + " (" + searchResults.get(i).getLevel2() + ")";
                            if (mySearchDisplayName.contains(searchresult)) {
                                searchResults.remove(i--); // a duplicate the list leaves out: positions stay in step
                            }
                            mySearchDisplayName.add(searchresult);
                        }
                        // A LinkedHashSet drops repeated strings and keeps the first-seen order,
                        // so the display positions stay matched to searchResults.
                        Set<String> searchList = new LinkedHashSet<String>();
                        searchList.addAll(mySearchDisplayName);
                        mySearchDisplayName.clear();
                        mySearchDisplayName.addAll(searchList);
                        // The adapter receives the deduplicated display names and the current
                        // query text.
                        adapter = new SearchAdapter(
                                SearchForPDFMatrices.this, R.layout.search_row,
                                R.id.tv_name, mySearchDisplayName,searchText.toString());
                        listview.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                        break;
                    // Response codes other than 200 and 401 leave the panels as they are, apart
                    // from the logging above.
                    case HttpURLConnection.HTTP_UNAUTHORIZED: // token expired: the renewal's getData() runs the search again
                        pdfTitle = null;
                        renewDiasAuthToken();
                        break;
                }
                // The status is set to "success" for any HTTP response, including error codes;
                // only a transport failure sets "failure".
                status = "success";
            }


            @Override
            public void onFailure(Call <ArrayList<SearchPDFResults>> call, Throwable t) {
                // On a transport failure a short toast is shown, and the search panels stay as the
                // text watcher left them.
                Log.e("Error in fetching:", "" + t.getMessage());
                ToastUitl.showShort(mContext, R.string.null_response);
                status = "failure";
            }
        });
    }


    @Override
    public void getData() {
        // The loading dialog is closed before the search is repeated with the last searchText,
        // since a tapped-item download is not in progress here.
        if (pdfTitle == null) { // a search that got 401, after the renewal
            cancelDialogForLoading();
            getSearchData(searchText);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN,null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities(intent, 0);
       Log.d("pacakge",list.toString());
        // The build flavour flag decides which of two viewer package names is used; getAppState
        // then reports whether that package can be launched.
        if (Constant.isB2c()){
            PDFViewerLink= "com.google.android.apps.docs";
            value = getAppState(SearchForPDFMatrices.this, PDFViewerLink);
        }
        else{
            PDFViewerLink= "com.microsoft.skydrive";
            value = getAppState(SearchForPDFMatrices.this, PDFViewerLink);

        }
        downloadPDF(value,PDFViewerLink);
    }
        private void downloadPDF(int value,String PDFViewerLink) {
            // Only an enabled viewer leads to a download; the else branch below handles both the
            // disabled and not-installed cases.
            if (value == ENABLED) {
                    Log.d("fileNameValidated: ",pdfTitle);
                    // The stored file name must pass ElabUtils validation before any request is
                    // made; otherwise an alert is shown and no loading dialog opens.
                    if (!ElabUtils.fileNameValidated(pdfTitle)) {
                        showAlertDialog("File not found");
                    } else {
                        showDialogForLoading();

                            // The download name is pdfTitle with every ".pdf" substring removed,
                            // e.g. "guide.pdf" becomes "guide".
                            HttpUtils.downloadConfigurationPdf(mContext, null, null, url, pdfTitle.replace(".pdf", ""), new FileCallback() {
                                @Override
                                public void onSuccess(File file, okhttp3.Call call, okhttp3.Response response) {

                                    /*************************Dell-lytics Code Starts **********************************/
                                    DellLyticsUtil.logEvent(100181816,"load","network_call", ElabUtils.getDate(new Date(response.sentRequestAtMillis())), response.code(), response.message(),ElabUtils.toSeconds(response.receivedResponseAtMillis()-response.sentRequestAtMillis()), ElabUtils.getAPIStatus(response.code()));
                                    /*************************Dell-lytics Code ends **********************************/

                                    cancelDialogForLoading();
                                    mFile = file;
                                    Log.d("filepath", "::" +String.valueOf(mFile));
                                    Log.d("drive", "installed::" + value);
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // The read grant lets the viewer open the content URI. The
                                    // authority is this app's package name plus ".provider", and
                                    // setPackage limits the intent to the checked viewer.
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.setDataAndType(FileProvider.getUriForFile(SearchForPDFMatrices.this, mContext.getPackageName() + ".provider", mFile), "application/pdf");
                                    intent.setPackage(PDFViewerLink);
                                    startActivity(intent);
                                }

                                @Override
                                public void onError(okhttp3.Call call, okhttp3.Response response, Exception e) {
                                    // A null response means no HTTP reply was received at all, so
                                    // there is no status code to log or check.
                                    if (response == null) {
                                        cancelDialogForLoading();
                                        showAlertDialog("Error in downloading PDF, please try after sometime.");
                                    } else {

                                        /*************************Dell-lytics Code Starts **********************************/
                                        DellLyticsUtil.logEvent(100181816,"load","network_call", ElabUtils.getDate(new Date(response.sentRequestAtMillis())), response.code(), response.message(), ElabUtils.toSeconds(response.receivedResponseAtMillis()-response.sentRequestAtMillis()), ElabUtils.getAPIStatus(response.code()));
                                        /*************************Dell-lytics Code ends **********************************/

                                        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                            // pdfTitle is still set here, so a later getData call
                                            // takes the download path again rather than the search
                                            // retry.
                                            renewDiasAuthToken();
                                            cancelDialogForLoading();
                                            return;
                                        } else {
                                            cancelDialogForLoading();
                                            showAlertDialog("Error in downloading PDF, please try after sometime.");
                                            return;
                                        }
                                    }
                                }
                                @Override
                                public void onGetFail(int errorCode) {
                                    // A 401 error code leads to token renewal; any other code
                                    // closes the loading dialog and shows the same generic error.
                                    if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                        renewDiasAuthToken();
                                        return;
                                    }
                                    cancelDialogForLoading();
                                    showAlertDialog("Error in downloading PDF, please try after sometime.");

                            }
                        });
                    }

                } else {
                // not installed or disabled
                if (PACKAGE_NAME.equals("com.emc.mobileapps.elabnavigator.debug")) {
                    showDialogForPDFViewing("com.microsoft.skydrive", getResources().getString(R.string.install_one_drive));

                } else if (PACKAGE_NAME.equals("com.emc.mobileapps.elabnavigator")) {
                    showDialogForPDFViewing("com.google.android.apps.docs",getResources().getString(R.string.install_google_drive));

                } else if (PACKAGE_NAME.equals("com.emc.mobileapps.elabnavigator.release")) {
                    showDialogForPDFViewing("com.microsoft.skydrive", getResources().getString(R.string.install_one_drive));

                }

            }
        }

    private void showDialogForPDFViewing(final String appPackageName, String message ) {

        try {
            // The field builder is reused for each prompt, so each call replaces its view and
            // positive button before creating a new dialog.
            View view = LayoutInflater.from(SearchForPDFMatrices.this).inflate(R.layout.alert_open_playstore, null);
            TextView mTextDialogContent = view.findViewById(R.id.body_content);
            mTextDialogContent.setText(message);
           TextView mTxtClickable = view.findViewById(R.id.direct_to_playstore);
            mTxtClickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The market scheme opens the store app directly; if no activity can
                        // handle it, the same package page is opened as a web URL instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            });
            builder.setView(view)
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            // getButton returns the button only after show(), which is why the text colour is
            // changed after the dialog is displayed.
            AlertDialog alert = builder.create();
            alert.setTitle("Not able to Load");
            alert.show();
            Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setTextColor(getResources().getColor(R.color.black));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*This method is used to check whether PDF app is installed and enable on the device or not.*/
    public static int getAppState(Context context, String pkgName) {
        // The three checks run in order: no launch intent, or an intent that resolves to no
        // activity, counts as NOT_INSTALLED. A package that is installed but disabled by the
        // system or by the user returns DISABLED; every other state returns ENABLED.
        final PackageManager pm = context.getPackageManager();

        // Check if the package is installed
        Intent intent = pm.getLaunchIntentForPackage(pkgName);
        if (intent == null) {
            return NOT_INSTALLED;
        }

        // Check if it can be resolved
        List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.isEmpty())
            return NOT_INSTALLED;

        // Check if not disabled or disabled by user
        int setting = pm.getApplicationEnabledSetting(pkgName);
        if (setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER)
            return DISABLED;

        return ENABLED;
    }

}
