/*
 * Shows the result of a configuration analysis in a ResultFragment and lets the user view or mail
 * a PDF of it. onCreate reads the config and query ids from the intent. When the intent flags an
 * existing record, it shows the PDF and mail icons and renders the fragment straight away;
 * otherwise it first fetches the analysis from the server and copies its filter, suggestion,
 * message and exception text into fields that renderResultArea passes to the fragment. The PDF
 * icon checks that a viewer app is enabled, then downloads and opens the file, while the mail icon
 * downloads the same file and hands it to a mail chooser through pdfFileCallback. The file name
 * and mail subject come from getPdfSubjectName, so they stay empty until that is called.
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
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;

import com.adobe.mobile.Config;
import com.emc.mobileapps.elabnavigator.ElabUtils;
import com.emc.mobileapps.elabnavigator.R;
import com.emc.mobileapps.elabnavigator.analytics.ElabAnalytics;
import com.emc.mobileapps.elabnavigator.fragment.ResultFragment;
import com.emc.mobileapps.elabnavigator.gson.AnalysisResult;
import com.emc.mobileapps.elabnavigator.gson.GSONParser;
import com.emc.mobileapps.elabnavigator.interfaces.ResultFragmentListner;
import com.emc.mobileapps.elabnavigator.net.HttpUtils;
import com.emc.mobileapps.elabnavigator.net.callback.FileCallback;
import com.emc.mobileapps.elabnavigator.net.interfaces.OnNetResponseListener;
import com.emc.mobileapps.elabnavigator.net.utils.ToastUitl;
import com.emc.mobileapps.elabnavigator.utils.Constant;
import com.emc.mobileapps.elabnavigator.utils.DellLyticsUtil;
import com.emc.mobileapps.elabnavigator.utils.Util;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class ResultActivity extends BaseActivity implements View.OnClickListener, ResultFragmentListner
{
    /**
     * Parsed server analysis; it is assigned only in generateAnalysisResults, so it stays null on
     * the has_record path.
     */
    private AnalysisResult mAnalysisModel;
    /**
     * These public analysis strings are copied from mAnalysisModel and forwarded as fragment
     * arguments; they are null when the result came in through the intent.
     */
    public String mAnalysisSuggestion;
    public String mAnalysisFilter;
    private ResultFragment mResultFragment = null;
    /**
     * Raw response string taken from the intent extras and forwarded to the fragment unchanged.
     */
    private String mGetResultResponse = null;
    private String mConfigureId;
    private static final String TAG = ResultActivity.class.getSimpleName();

    /**
     * Package of the viewer app and its getAppState code; both are set only by getData, and value
     * stays -1 until then.
     */
    String PDFViewerLink = null;
    int value = -1;
    /**
     * Empty until getPdfSubjectName runs; the mail action then falls back to the
     * configuration_mail string.
     */
    private String mailSubjectStr = "";

    /**
     * Codes returned by getAppState; LoadPDF treats any code other than ENABLED as a reason to
     * prompt for installation.
     */
    public static final int ENABLED        = 0;
    public static final int DISABLED       = 1;
    public static final int NOT_INSTALLED  = 3;
    private String PACKAGE_NAME;

    /**
     * One builder is created in onCreate and reused by every showDialog call, which sets its view
     * and button again each time.
     */
    private AlertDialog.Builder builder;

    public String mAnalysisMessage;
    public ResultFragmentListner resultFragmentListner;
    public String mReasonForException;
    private ImageView mPdfGenerate, ivMail;
    private ImageView search;
    private String mQueryId;
    /**
     * Set by the mail click and cleared by the PDF click; the download's onSuccess invokes it with
     * the file.
     */
    private PDFFileCallback pdfFileCallback;
    /**
     * Most recent downloaded PDF, stored before pdfFileCallback runs so the mail chooser can
     * attach it.
     */
    private File mFile;
    /**
     * Lowercased, underscore-joined title from getPdfSubjectName, passed to the download as both
     * name arguments.
     */
    private String pdfTitle = "";

    /**
     * Captured when the instance is constructed; renderResultArea reports the time since then as
     * the screen load duration.
     */
    private final long startTime = System.currentTimeMillis();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_result);

        Config.setContext(getApplicationContext());
        PACKAGE_NAME = mContext.getApplicationContext().getPackageName();

        // Built once here so that showDialog can reuse it.
        builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        ElabAnalytics.trackState( this, "ResultActivity" );

        setCommonTitle(R.string.result_screen_title);
        enableBack();
        mConfigureId = getIntent().getStringExtra("config_id");
        mQueryId     = getIntent().getStringExtra("query_id");

        search = findViewById(R.id.search);
        search.setVisibility(View.GONE);

        // With no extras at all, neither branch runs and nothing is rendered.
        if (getIntent().getExtras() != null) {
            mGetResultResponse = getIntent().getExtras().getString("get_api_server_response");
            // With has_record, the server response already arrived in the intent, so the fragment
            // renders without a fetch; only this path shows the PDF and mail icons and wires their
            // clicks.
            if(getIntent().getBooleanExtra("has_record", false)){
                mPdfGenerate = findViewById(R.id.pdf_generate);
                mPdfGenerate.setVisibility(View.VISIBLE);
                ivMail = findViewById(R.id.mail);
                ivMail.setVisibility(View.VISIBLE);

                mPdfGenerate.setOnClickListener(this);
                ivMail.setOnClickListener(this);
                renderResultArea();
            }else {
                // Otherwise the analysis must be fetched first, and rendering happens in the
                // response callback.
                generateAnalysisResults();
            }
        }

        getWindow().setBackgroundDrawableResource(R.color.backgroundGray);
    }

    /**
     * This method will generate a server request and ask, for the UI part for the configureId
     */
    private void generateAnalysisResults() {

        // The loading dialog stays up until one of the three callbacks below cancels it.
        showDialogForLoading(getString(R.string.analysis_result));
        HttpUtils.getRecoveryPath(mActivity, mQueryId, mConfigureId, new OnNetResponseListener() {
            @Override
            public void onNetDataResponse(JSONObject jsonObject, String response) {
                // An empty body or a missing JSON object only closes the dialog and shows a short
                // toast, so the result area stays empty.
                if(TextUtils.isEmpty(response) || jsonObject == null) {
                    cancelDialogForLoading();
                    ToastUitl.showShort(mActivity, "NULL response");
                } else {
                    if (jsonObject != null) {
                        String clsName = HttpUtils.GET_ANALYSIS;
                        Log.d(TAG, "res: " + jsonObject);
                        // Parses the raw response into AnalysisResult using the GET_ANALYSIS class
                        // key; the fields must be copied before renderResultArea, which reads them
                        // into the fragment arguments.
                        mAnalysisModel = (AnalysisResult) new GSONParser().parseServerResponse(response, clsName, true);
                        mAnalysisFilter = mAnalysisModel.mAnalysisFilters;
                        mReasonForException  = mAnalysisModel.mReasonForException;

                        mAnalysisSuggestion = mAnalysisModel.mAnalysisSuggestion;
                        mAnalysisMessage = mAnalysisModel.mAnalysisMessage;
                        cancelDialogForLoading();
                        renderResultArea();
                    }
                }
            }

            @Override
            public void onNetErrorResponse(Context context, String response) {
                // An error response only closes the dialog, with no message and no rendering.
                cancelDialogForLoading();
            }

            @Override
            public void onNetFailResponse(Context context, String msg, int responseCode) {
                cancelDialogForLoading();
                // A 401 status triggers renewDiasAuthToken instead of the inherited failure
                // handling used for every other code.
                if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    renewDiasAuthToken();
                } else {
                    super.onNetFailResponse(context, msg, responseCode);
                }
            }
        });
    }

    private void renderResultArea() {

        FragmentTransaction transaction =  getSupportFragmentManager().beginTransaction();
        // Looking the fragment up by its tag means a repeated call shows the existing fragment
        // instead of adding a second one to frmResultChild.
        mResultFragment = (ResultFragment) getSupportFragmentManager().findFragmentByTag(ResultFragment.class.getSimpleName());
        if (mResultFragment == null) {

            mResultFragment = new ResultFragment();
            // These keys, spelled as they are here, are what the fragment receives; any value may
            // be null depending on which onCreate path ran.
            Bundle args = new Bundle();
            args.putString("get_api_server_response", mGetResultResponse);
            args.putString("configure_id", mConfigureId);
            args.putString("query_id", mQueryId);
            args.putString("analyis_filters", mAnalysisFilter);
            args.putString("reason_exception", mReasonForException);
            args.putString("analyis_suggestion", mAnalysisSuggestion);
            args.putString("analyis_message", mAnalysisMessage);
            mResultFragment.setArguments(args);
            transaction.add(R.id.frmResultChild, mResultFragment, ResultFragment.class.getSimpleName());
        }else {
            transaction.show(mResultFragment);
        }
        // commitAllowingStateLoss lets this run from a network callback even after the activity
        // state has been saved, at the cost of the transaction possibly being lost on restore.
        transaction.commitAllowingStateLoss();
        // Logs a load event whose duration is the time since startTime; for example, rendering
        // 2500 ms after construction passes toSeconds(2500).
        DellLyticsUtil.logEvent(100181830, "load", "load_view", ElabUtils.getDate(new Date(startTime)), 200, "Load Success", ElabUtils.toSeconds(System.currentTimeMillis() - startTime), "Load Success");
    }

    @Override
    public void getData() {
        // The viewer depends on the B2C flag: Google Drive for B2C, OneDrive otherwise; its
        // install state is stored in value.
        if(Constant.isB2c()) {
            PDFViewerLink = "com.google.android.apps.docs";
            value = getAppState(this, "com.google.android.apps.docs");
        } else {
            PDFViewerLink = "com.microsoft.skydrive";
            value = getAppState(this, "com.microsoft.skydrive");
        }
        LoadPDF(value, PDFViewerLink);
    }

    private void LoadPDF(int value, String PDFViewerLink) {
        // Only ENABLED starts the download; DISABLED and NOT_INSTALLED both show the install
        // prompt for the same package that was checked.
        if(value == ENABLED){
            showDialogForLoading();
            downloadConfiguratonpdf(PDFViewerLink, true);
        } else {
            if (Constant.isB2c()) {
                showDialog("com.google.android.apps.docs", getResources().getString(R.string.install_google_drive));
            } else {
                showDialog("com.microsoft.skydrive", getResources().getString(R.string.install_one_drive));
            }
        }
    }

    private void downloadConfiguratonpdf(final String PDFViewerLink, final boolean isPdfView) {
        // pdfTitle is passed for both name arguments and is empty if getPdfSubjectName has not run
        // yet.
        HttpUtils.downloadConfigurationPdf(mContext, mQueryId, mConfigureId,
                pdfTitle, pdfTitle,new FileCallback() {
                    @Override
                    public void onSuccess(File file, Call call, Response response) {
                        // Logs the network call with its status and the time between the request
                        // being sent and the response arriving.
                        DellLyticsUtil.logEvent(100181816, "load", "network_call", ElabUtils.getDate(new Date(response.sentRequestAtMillis())), response.code(), response.message(), ElabUtils.toSeconds(response.receivedResponseAtMillis() - response.sentRequestAtMillis()), ElabUtils.getAPIStatus(response.code()));
                        cancelDialogForLoading();
                        mFile = file;
                        if(pdfFileCallback != null) {
                            pdfFileCallback.pdfFile(mFile);
                        }
                        // Only the PDF icon path opens a viewer; the mail path passes false and an
                        // empty package.
                        if(isPdfView){
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The read grant lets the viewer open the FileProvider content URI,
                            // whose authority is the app package plus ".provider"; setPackage
                            // restricts the intent to the viewer app checked in getData.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(FileProvider.getUriForFile(ResultActivity.this, mContext.getPackageName() + ".provider", mFile),
                                    "application/pdf");
                            intent.setPackage(PDFViewerLink);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // A null response means no HTTP reply was received, so only a generic
                        // alert is shown.
                        if (response == null) {
                            cancelDialogForLoading();
                            showAlertDialog("Error in downloading PDF, please try after sometime.");
                        } else  {
                            DellLyticsUtil.logEvent(100181816, "load", "network_call", ElabUtils.getDate(new Date(response.sentRequestAtMillis())), response.code(), response.message(), ElabUtils.toSeconds(response.receivedResponseAtMillis() - response.sentRequestAtMillis()), ElabUtils.getAPIStatus(response.code()));
                            // On a 401, the token is renewed and the dialog closed without any
                            // message to the user.
                            if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                renewDiasAuthToken();
                                cancelDialogForLoading();
                            } else {
                                cancelDialogForLoading();
                                // For any other status, the alert's OK button leaves this screen
                                // through onBackPressed.
                                final AlertDialog.Builder pdfDialog = new AlertDialog.Builder(mContext, R.style.pdfDialogTheme);
                                pdfDialog.setMessage("Error in downloading PDF, please try after sometime.")
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                onBackPressed();
                                            }
                                        })
                                        .show();
                            }
                        }
                    }

                    @Override
                    public void onGetFail(int responseCode) {
                        // In this callback a 401 renews the token; any other code closes the
                        // dialog and shows the generic alert.
                        if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            renewDiasAuthToken();
                        } else {
                            cancelDialogForLoading();
                            showAlertDialog("Error in downloading PDF, please try after sometime.");
                        }
                    }
                });
    }

    private void showDialog(final String appPackageName, String alertBody){
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflates the install-prompt layout, which contains a body text view and a link view
            // that opens the store page.
            View alertLayout = inflater.inflate(R.layout.alert_open_playstore, null);
            final TextView bodyContentText = alertLayout.findViewById(R.id.body_content);
            bodyContentText.setText(alertBody);
            final View linkForPlayStore = alertLayout.findViewById(R.id.direct_to_playstore);
            linkForPlayStore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The market: URI opens the Play Store app; if no activity handles it, the
                        // same package page is opened as a web URL.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            });
            // Because the builder is shared, each call replaces the view and positive button it
            // held before.
            builder.setView(alertLayout)
                    .setCancelable(false)
                    // Add action buttons
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog dialog = builder.create();
            // Half the screen in each dimension; for example, a 1080×1920 display gives a 540×960
            // dialog window.
            int width =  (int)(getResources().getDisplayMetrics().widthPixels * 0.50);
            int height = (int)(getResources().getDisplayMetrics().heightPixels * 0.50);
            dialog.getWindow().setLayout(width, height);
            dialog.setTitle("Not able to Load");
            dialog.show();

            // Looked up after show() so the views exist; LinkMovementMethod makes links in the
            // body text clickable.
            TextView textView = dialog.findViewById(R.id.body_content);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns NOT_INSTALLED, DISABLED or ENABLED; every branch assigns result, so the initial -1
     * is never returned.
     */
    public static int getAppState(Context context, String packageName) {
        final PackageManager pm = context.getPackageManager();
        int result = -1;
        boolean appInstalled = false;
        // A package with no launch intent counts as not installed, as does one whose launch intent
        // resolves to no default activity.
        Intent intent = pm.getLaunchIntentForPackage( packageName );
        if ( intent == null ) {
            result =  NOT_INSTALLED;
        } else {
            List<ResolveInfo> list = pm.queryIntentActivities( intent, PackageManager.MATCH_DEFAULT_ONLY );
            appInstalled = !list.isEmpty();
            if ( !appInstalled ) {
                result = NOT_INSTALLED;
            } else {
                int state = pm.getApplicationEnabledSetting(packageName);
                // Only the two explicit disabled states count as disabled; the default state and
                // the enabled state both map to ENABLED.
                boolean enabled = state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
                result = enabled ? ENABLED : DISABLED;
            }
        }

        return  result;
    }

    public void openPdf(File file) {
        // Opens the file through a chooser using a file: URI; NO_HISTORY keeps the viewer out of
        // the back stack.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),"application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        Intent chooser = Intent.createChooser(intent, "Open File");
        try {
            startActivity(chooser);
        } catch(ActivityNotFoundException e) {
            // no app can open the file; ignore
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Adobe lifecycle collection is started here and paused in onPause, so it runs only while
        // the screen is in the foreground.
        Config.collectLifecycleData(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        Config.pauseCollectingLifecycleData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.pdf_generate:
                // Clearing the callback stops a pending mail callback from firing when a file is
                // downloaded just for viewing.
                pdfFileCallback = null;
                getData();
                break;
            case R.id.mail:
                // The mail path downloads without opening a viewer, then the callback opens a
                // chooser with no preset recipients, the mail subject (or the default one), the
                // body string and mFile.
                showDialogForLoading();
                downloadConfiguratonpdf("", false);
                pdfFileCallback = new PDFFileCallback() {
                    @Override
                    public void pdfFile(File file) {
                        Util.customChooser(mActivity, new String[]{},
                                (StringUtils.isEmpty(mailSubjectStr)) ? getString(R.string.configuration_mail) : mailSubjectStr, getString(R.string.body_mail), mFile);
                    }
                };

                break;
        }
    }

    @Override
    public void getPdfSubjectName(String title) {
        Log.d("title===============", ""+title);
        // Turns runs of whitespace into one underscore and lowercases the result, e.g. "My Config
        // Name" becomes "my_config_name"; title must not be null here.
        pdfTitle = title.replaceAll("\\s+","_").toLowerCase();
        Log.d("pdfTitle===============", ""+pdfTitle);
        // The subject keeps the original title and appends the formatted date after " - ".
        mailSubjectStr = title +" - "+ ElabUtils.getDateForMailSubject();
    }
}
