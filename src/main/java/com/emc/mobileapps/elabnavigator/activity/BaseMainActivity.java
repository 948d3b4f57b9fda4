/*
 * Hosts the app's main screen, where a bottom navigation bar switches between a saved-queries
 * fragment, a query-building activity and a support-matrices fragment. The matrices fragment is
 * created only after its data arrives from a Retrofit call. Every resume runs the same chain: a
 * storage permission check on API 23 and above, then connectivity checks, then either a weekly
 * feedback prompt or the content itself. Fragments live in fields and are reused: showFragment
 * adds one on first use and only shows it later, usually after hideAllFragment has hidden every
 * existing one. isShowingPdfFragment remembers whether the matrices tab was last chosen, so a
 * resume reopens that tab rather than saved queries.
 */
package com.emc.mobileapps.elabnavigator.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.adobe.mobile.Config;
import com.dell.delllytics.DellLytics;
import com.dell.helpmodule.data.FaqsModel;
import com.dell.helpmodule.screen.HelpModuleConstant;
import com.dell.helpmodule.screen.ui.activity.FeedbackActivity;
import com.emc.mobileapps.elabnavigator.ElabApplication;
import com.emc.mobileapps.elabnavigator.ElabUtils;
import com.emc.mobileapps.elabnavigator.R;
import com.emc.mobileapps.elabnavigator.analytics.ElabAnalytics;
import com.emc.mobileapps.elabnavigator.fragment.ELNCouchFragment;
import com.emc.mobileapps.elabnavigator.fragment.SaveFragment;
import com.emc.mobileapps.elabnavigator.fragment.SettingFragment;
import com.emc.mobileapps.elabnavigator.interfaces.GetPdfDataService;
import com.emc.mobileapps.elabnavigator.model.ElabPdfMatricesResponse;
import com.emc.mobileapps.elabnavigator.model.PostPutCustomerQuery;
import com.emc.mobileapps.elabnavigator.net.RetrofitInstance;
import com.emc.mobileapps.elabnavigator.pdfMatrices.ParentLevelFragment;
import com.emc.mobileapps.elabnavigator.pdfMatrices.PdfMatricesViewModel;
import com.emc.mobileapps.elabnavigator.utils.DellLyticsUtil;
import com.emc.mobileapps.elabnavigator.utils.DisplayUtil;
import com.emc.mobileapps.elabnavigator.utils.MonitorUtil;
import com.emc.mobileapps.elabnavigator.utils.NetworkUtility;
import com.emc.mobileapps.elabnavigator.utils.PermissionUtil;
import com.emc.mobileapps.elabnavigator.utils.PreferencesHelper;
import com.emc.mobileapps.elabnavigator.utils.Util;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mic.androidwrapperlib.store.SharedPreferenceWrapper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseMainActivity extends BaseActivity implements View.OnClickListener {

    public Toolbar mToolbar;
    public ImageView search;
    private BottomNavigationView bottomNavigation;
    /**
     * Request code passed with every storage permission request below.
     */
    private static final int MY_PERMISSIONS_REQUEST_CODE = 100;
    private static final String[] sPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};
    /**
     * Set once the permission check reports the permission as disabled, just before the dialog
     * that leads to the app settings.
     */
    private boolean isPermissionDisabled = false;
    /**
     * One third of the screen width in pixels, set in onCreate; a 1080-pixel-wide screen gives
     * 360.
     */
    private int mDis = 0;
    private final int mCurIndex = 0;
    /**
     * The fragments below stay null until showFragment first creates them, and are then kept and
     * reused for the activity's lifetime.
     */
    private SaveFragment mSaveFragment;
    private ELNCouchFragment mElnCouchFragment = null;
    private SettingFragment mSettingFragment;
    private ParentLevelFragment mPdfFragment;

    private final String TAG = getClass().getSimpleName();
    public Context mContext;
    /**
     * True only while the matrices tab is the last one chosen. Every navigation selection clears
     * it first, and only the matrices item sets it again.
     */
    private boolean isShowingPdfFragment = false;
    /**
     * Taken when the activity object is constructed, before onCreate, so the load event at the end
     * of onCreate measures time from construction.
     */
    private final long startTime = System.currentTimeMillis();
    /**
     * Scoped to this activity; getData puts the fetched matrices map into it before
     * ParentLevelFragment is added.
     */
    private PdfMatricesViewModel mPdfMatricesViewModel;
    /**
     * Set to "failure" or "success" at the end of each matrices response.
     */
    private String status;
    private Call<ElabPdfMatricesResponse> call;
    private RelativeLayout indicator_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.backgroundGray);
        setContentView(R.layout.activity_base_main);
        mToolbar = findViewById(R.id.mToolbar);
        // The toolbar is hidden, but it is still installed as the action bar below, and that has
        // to happen before the two getSupportActionBar() calls dereference the result.
        mToolbar.setVisibility(View.GONE);
        search = findViewById(R.id.search);
        search.setVisibility(View.GONE);
        bottomNavigation = findViewById(R.id.bottom_navigation);
        Log.d("BaseMainActivity", "----called----------");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Log.d(TAG, "Dias token loaded");
        // Starts the analytics library with the saved token. onStop later flushes the events it
        // has logged.
        new DellLytics(this).initializeAndRegister(ElabApplication.getElabSharedPreferences().getSavedDiasToken());
        // Opens a timed monitoring event that is closed a few lines down, after the ViewModel and
        // analytics setup.
        MonitorUtil.logApteligentStartEvent("elab_launch_dashboard_screen");

        mPdfMatricesViewModel = new ViewModelProvider(this).get(PdfMatricesViewModel.class);
        Config.setContext(getApplicationContext());
        ElabAnalytics.trackState(this, "BaseMainActivity");
        Config.setContext(getApplicationContext());
        mContext = this;
        mDis = DisplayUtil.getScreenWidth(BaseMainActivity.this) / 3;
        MonitorUtil.logApteligentEndEvent("elab_launch_dashboard_screen");
        // Only wires the listener and selects nothing. The first content appears from onResume,
        // once the permission and connectivity checks pass.
        navigation();
        // Logs a load event stamped with startTime, status 200 and the elapsed milliseconds since
        // construction converted by toSeconds; an elapsed 1500 ms is passed in as seconds.
        DellLyticsUtil.logEvent(100181819, "load", "load_view",
                ElabUtils.getDate(new Date(startTime)), 200, "Load Success",
                ElabUtils.toSeconds(System.currentTimeMillis() - startTime), "Load Success");
    }

    private void navigation() {
        // Maps menu items to showFragment indexes: saved queries to 0, build a query to 1, simple
        // matrices to 2. Returning true lets the tapped item become the selected one.
        bottomNavigation.setOnItemSelectedListener(item -> {
            isShowingPdfFragment = false;
            switch (item.getItemId()) {
                case R.id.bottom_navigation_item_savedquery: {
                    hideAllFragment();
                    showFragment(0);
                    break;
                }
                case R.id.bottom_navigation_item_create:
                    hideAllFragment();
                    showFragment(1);
                    break;
                case R.id.bottom_navigation_item_simplematrices:
                    isShowingPdfFragment = true;
                    hideAllFragment();
                    showFragment(2);
                    break;
            }
            return true;
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Sends the toolbar's up button through onBackPressed, so an empty back stack brings up
        // the exit confirmation.
        onBackPressed();
        return true;
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Flushes the logged analytics events each time the activity leaves the screen.
        new DellLytics(this).syncAllLoggedEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including returns from the settings screens, the query activity
        // and the feedback screen, so content and the feedback prompt are re-evaluated each time.
        displayScreenUi();
    }

    private void displayScreenUi() {
        // Runtime permissions exist only from API 23, the first level above LOLLIPOP_MR1. Older
        // devices grant them at install, so they go straight to init.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
            newCheckPermission();
        else init();
    }

    private void newCheckPermission() {
        // Only the granted branch reaches init(). The other branches ask again or redirect to
        // settings, and the check runs anew when the activity resumes.
        PermissionUtil.checkPermission(BaseMainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionUtil.PermissionAskListener() {
            @Override
            public void onNeedPermission() {
                ActivityCompat.requestPermissions(BaseMainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_CODE);
            }

            @Override
            public void onPermissionPreviouslyDenied() {

                ActivityCompat.requestPermissions(BaseMainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_CODE);
            }

            @Override
            public void onPermissionDisabled() {
                isPermissionDisabled = true;
                showPermissionNecessaryDialog();
            }

            @Override
            public void onPermissionGranted() {
                init();
            }
        });
    }

    private void showPermissionNecessaryDialog() {
        // Cannot be cancelled, so OK, which opens the app's details settings, is the only way out.
        new AlertDialog.Builder(mContext, R.style.MyDialogTheme).setTitle(R.string.dialog_title_permission_required)
                .setMessage(getString(R.string.grant_missing_permission))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showSettingsScreen();
                    }
                })
                .create().show();
    }

    private void showSettingsScreen() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a "package:" URI for this app, the form the app details settings screen expects.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }


    private void init() {
        // Both checks below run even when the first fails. When offline, the toast and settings
        // dialog appear, the isInternetConnected branch is skipped, and no fragment is shown.
        refreshBaseURL();
        if (!checkConnectivity()) {
            createAlertDialog();
        }

        if (Util.isInternetConnected(this)) {
            // Ask for feedback once a week at most
            long difference = ElabUtils.getDaysDifference(ElabApplication.getElabSharedPreferences().getAppAccessDate(), ElabApplication.getElabSharedPreferences().getFeedbackSubmittedDate(), "yyyy-MM-dd'T'HH:mm:ss.SSS");
            // For example, 8 days since the last feedback date brings up the prompt, while 3 days
            // shows the content directly.
            if (difference >= 7)
                showPopupNavigation();
            else showContent();
        }

    }

    public boolean checkConnectivity() {
        String connectivity = NetworkUtility.getConnectivityStatusString(this);
        // Offline is detected only by this exact status text; any other string counts as
        // connected.
        if (connectivity.equals("Not Connected to Internet")) {
            Toast.makeText(this, connectivity, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;

    }


    public void createAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.Settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Request code 0 lands in the else branch of onActivityResult, which reopens the
                // saved-queries tab on return.
                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                dialog.cancel();
            }
        });
        builder.setMessage(R.string.dialog_internet).setTitle(R.string.dialog_title);
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The dialog's buttons exist only once it is shown, so their colour is set in the
                // show listener rather than after create().
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setTextColor(getResources().getColor(R.color.black));
            }
        });
        dialog.show();
    }

    private void showContent() {
        displayAppContent();
        // isVisible is true only when the fragment is added, not hidden and attached, so the
        // refresh and tab highlight apply only when saved queries ended up on screen.
        if (mSaveFragment != null && mSaveFragment.isVisible()) {
            mSaveFragment.updateQueryData();
            bottomNavigation.setSelectedItemId(R.id.bottom_navigation_item_savedquery);
        }
    }

    private void showPopupNavigation() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        // No parent is given when inflating, so the popup layout takes its sizing from the dialog
        // once setView attaches it.
        View dialogLayout = getLayoutInflater().inflate(R.layout.feedback_popup, null);
        dialog.setView(dialogLayout);
        dialog.show();
        dialogLayout.findViewById(R.id.btnLater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Storing today's date restarts the seven-day wait, so "Later" hides the prompt
                // for another week and then shows the content.
                ElabApplication.getElabSharedPreferences().saveFeedbackSubmittedDate(ElabUtils.getDate(new Date()));
                showContent();
            }
        });
        dialogLayout.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // This path does not call showContent. When the feedback screen closes, onResume
                // runs init again; the date openFeedback saved now gives a difference under 7, so
                // the content is shown.
                openFeedback();
            }
        });
    }

    // Hands the app details and FAQs over to the help module and opens its feedback screen.
    public void openFeedback() {
        String userName=ElabApplication.getUserInfo().getNtId();//ntid
        if(userName!=null && userName.contains("\\")){
            userName=userName.split("\\\\")[1];
        }
        HelpModuleConstant.setmAppdetail("Mobile App - Elab", userName, ElabApplication.getUserInfo().getEmailId(), ElabApplication.getUserInfo().getFirstName() + " " + ElabApplication.getUserInfo().getLastName(), getPackageName());
        HelpModuleConstant.getmAppdetail().setAppVersion("3.1.5");
        HelpModuleConstant.setFaqs(createFaqs());
        HelpModuleConstant.setProduction(true);
        HelpModuleConstant.recipient_list = ElabUtils.getRecipients();
        // The date is saved before the screen opens, so the weekly prompt waits even if the user
        // leaves the form unsent.
        ElabApplication.getElabSharedPreferences().saveFeedbackSubmittedDate(ElabUtils.getDate(new Date()));
        Intent intent = new Intent(BaseMainActivity.this, FeedbackActivity.class);
        startActivity(intent);
    }

    private ArrayList<FaqsModel> createFaqs() {
        // Builds a new question-and-answer list on each call. Most answers are HTML list markup,
        // which the help module is given as-is.
        ArrayList<FaqsModel> items = new ArrayList<>();
        items.add(new FaqsModel("What the app does?", "<ul>" +
                "<li>  Real-time data query (44 configurations)</li>" +
                "<li> Direct access to Simple Support Matrix (Pre-defined matrix for most queried products)</li>" +
                "<li> Access E-Lab Navigator anytime and anywhere (Build customized wizard query, View support matrices in mobile interface, Share table result as pdf by email)</li>" +
                "</ul>"));
        items.add(new FaqsModel("How to use the app?", "Open the app to reach Home Page and there you can find three tab buttons on the bottom of the page. First tab is Saved Queries " +
                "containing list of previously saved queries and this tab is opened as default. The second/middle tab is Build new query where you can create a new query on any of 44 configurations. " +
                "The third and last tab is Simple Support Matrices where you can find pre-defined matrix for most queried products."));
        items.add(new FaqsModel("How to build query in the app?", "<ul>" +
                "<li> Tap on Build a query tab(middle tab).</li>" +
                "<li>Select configuration under any of Storage, Switch or Data Protection.</li>" +
                "<li> Fill the mandatory components info(indicated with red stars)</li>" +
                "<li> Optional fields can be empty or can stop at any level (model/family/version)</li>" +
                "<li> Tap Get Results button once you filled all the mandatory fields</li>" +
                "<li> Save the query with a name so that you can view/edit instead of starting a new one</li>" +
                "<li> You will taken to the Results page. If your query don\u2019t have any result shows up, you can always request analysis as a recovery path so that you can better understand and refine your query if need.</li>" +
                "</ul>"));
        items.add(new FaqsModel("How to share the query results with others?", "<ul>" +
                "<li> Tap on the PDF icon on top right of the Results page.</li>" +
                "<li> You will be shown a PDF document</li> " +
                "<li> Tap on the mail icon to share your results with others via email</li>" +
                "</ul>"));
        items.add(new FaqsModel("How to report or create an incident in ServiceNow (SNOW)?", "<ul>" +
                "<li> Go to the Saved Queries tab (first tab).</li>" +
                "<li> Tap on settings icon on top right of the page.</li>" +
                "<li> Tap on Help & Feedback from the list.</li>" +
                "<li> And then tap on Report a Problem.</li>" +
                "<li> Fill all the mandatory fields (indicated with red star).</li>" +
                "<li> Tap on Send Issue button.</li>" +
                "</ul>"));
        items.add(new FaqsModel("How to share or submit a feedback to E-Lab Navigator and Enterprise Mobility team?", "<ul>" +
                "<li> Go to the Saved Queries tab (first tab).</li>" +
                "<li> Tap on settings icon on top right of the page.</li>" +
                "<li> Tap on Help & Feedback from the list.</li>" +
                "<li> And then tap on Send Feedback.</li>" +
                "<li> Fill all the mandatory fields (indicated with red star).</li>" +
                "<li> Tap on Send Feedback button.</li>" +
                "</ul>"));
        items.add(new FaqsModel("What is the direct email address for Enterprise Mobility team?", "support-team@company.example"));
        return items;
    }

    private void displayAppContent() {
        // The matrices tab hides all fragments first. showFragment(0) does its own hiding, except
        // on first creation, when nothing else is shown yet.
        if (isShowingPdfFragment)
        {
            hideAllFragment();
            showFragment(2);
        }
        else
            showFragment(0);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onClick(View view) {
        isShowingPdfFragment = false;
    }

    public void showFragment(int fIndex) {
        // Each case uses this single transaction. commitAllowingStateLoss lets it commit even
        // after state is saved, for example when reached from onActivityResult or an async
        // callback.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        Log.d("showFragment----------", "" + fIndex);
        switch (fIndex) {
            case 0: {
                // On first use the save fragment is added without hiding the others; only the
                // couch fragment, if present, is removed.
                if (mSaveFragment == null) {
                    if (mElnCouchFragment != null)
                        trans.remove(mElnCouchFragment);
                    mSaveFragment = new SaveFragment();
                    trans.add(R.id.content, mSaveFragment);
                } else {
                    if (mElnCouchFragment != null)
                        trans.remove(mElnCouchFragment);
                    mSaveFragment.updateQueryData();
                    mSaveFragment.closeLayout();
                    hideAllFragment();
                    // popBackStack only queues a pop, so the count read in the loop condition
                    // stays fixed and one pop is queued per back-stack entry, which empties the
                    // stack.
                    if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
                        for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
                            getSupportFragmentManager().popBackStack();
                        }
                    }
                    trans.show(mSaveFragment);
                }
                trans.commitAllowingStateLoss();
                moveToIndex(fIndex);
                break;
            }
            // The navigation listener passes only 0, 1 and 2; indexes 3 and 4 are reached only
            // through direct calls to showFragment.
            case 4: {
                mToolbar.setVisibility(View.GONE);
                if (mSettingFragment == null) {
                    mSettingFragment = new SettingFragment();
                    trans.add(R.id.content, mSettingFragment);
                } else
                    trans.show(mSettingFragment);
                trans.commitAllowingStateLoss();
                moveToIndex(fIndex);
                break;
            }
            case 1: {
                mToolbar.setVisibility(View.GONE);
                ElabAnalytics.trackCreateQuery(mActivity);
                // Clearing the shared query name means the next activity starts a new query rather
                // than editing a saved one.
                PostPutCustomerQuery.getInstance().queryName = null;
                // The result returns under request code 1000 to onActivityResult, which reopens
                // saved queries. The transaction committed after this holds no operations.
                startActivityForResult(new Intent(mActivity, SelectConfigurationTableActivity.class), 1000);

                trans.commitAllowingStateLoss();
                moveToIndex(fIndex);
                break;
            }
            case 3: {
                mToolbar.setVisibility(View.GONE);
                if (mElnCouchFragment == null) {
                    mElnCouchFragment = new ELNCouchFragment();
                    trans.add(R.id.content, mElnCouchFragment);
                    // Storing false under "isFirstLaunch" happens only when this fragment is first
                    // created.
                    SharedPreferenceWrapper.save(this, "isFirstLaunch", false);
                } else
                    trans.show(mElnCouchFragment);

                trans.commitAllowingStateLoss();
                moveToIndex(fIndex);
                break;
            }
            case 2: {
                ElabAnalytics.trackUpdatePreference(mActivity);
                if (mPdfFragment == null) {
                    // The fragment cannot be built yet. getData commits this transaction later
                    // from the network callback, once the matrices map is in the ViewModel.
                    getData(trans, fIndex);
                } else {
                    // mPdfFragment is non-null here, so getData() makes no request and the
                    // existing fragment is simply shown again.
                    getData();
                    hideAllFragment();
                    trans.show(mPdfFragment);
                    trans.commitAllowingStateLoss();
                    moveToIndex(fIndex);
                }
                break;
            }
        }
    }

    private void moveToIndex(int index) {
    }

    private void hideAllFragment() {
        // Hides every fragment created so far in a transaction of its own. Being committed before
        // the caller's show transaction, it runs first, so the later show wins.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        if (mSaveFragment != null)
            trans.hide(mSaveFragment);
        if (mSettingFragment != null)
            trans.hide(mSettingFragment);
        if (mPdfFragment != null)
            trans.hide(mPdfFragment);
        if (mElnCouchFragment != null)
            trans.hide(mElnCouchFragment);

        trans.commit();
    }

    @Override
    public void onBackPressed() {
        // With nothing on the back stack, back asks before finishing the activity. Otherwise the
        // default handling pops the top entry.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.setTitle(getString(R.string.exit_title))
                    .setMessage(getString(R.string.exit_app_message))
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            })
                    .setNegativeButton(getString(R.string.no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
            // Text sizes are set after show(), because the dialog's buttons only exist from then
            // on.
            alert.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextSize(16);
            alert.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextSize(16);
        } else {
            super.onBackPressed();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The stored login-success flag is cleared on destroy only when getLoginType returns
        // false.
        if (!PreferencesHelper.getLoginType(this)) {
            PreferencesHelper.setLoginSuccess(this, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request 9 with RESULT_OK, only whether each token is stored gets logged, never its
        // value, and the displayed fragment is left as it is.
        if (requestCode == 9 && resultCode == RESULT_OK) {
            Log.d(TAG,"My Token ELAB value is set: " + (SharedPreferenceWrapper.get(mActivity, "elab_token", null) != null));
            Log.d(TAG,"My Token REFERESH value is set: " + (SharedPreferenceWrapper.get(mActivity, "refresh_token", null) != null));
        } else {
            // Every other result, including request 0 from the settings screen, 1000 from the
            // query activity and any cancelled result, returns to saved queries.
            hideAllFragment();
            showFragment(0);
        }
    }

    // the token renewal's retry: loads the matrices when their fragment is not there yet
    @Override
    public void getData() {
        if (mPdfFragment == null) {
            getData(getSupportFragmentManager().beginTransaction(), 2);
        }
    }

    public void getData(FragmentTransaction trans, int fIndex) {
        // The loading dialog is closed on success, on the default error branch and on failure. The
        // 401 branch leaves it to the renewal path.
        showDialogForLoading();
        GetPdfDataService service = RetrofitInstance.getRetrofitInstance().create(GetPdfDataService.class);
        MonitorUtil.logApteligentStartEvent("elab_pdf_data_api");
        // The call carries the user's client id and the saved token, and it is kept in a field so
        // the latest request can be reached later.
        call = service.getPdfData(ElabApplication.getUserClientId(), ElabApplication.getElabSharedPreferences().getSavedDiasToken());
        Log.wtf("Url Called", call.request().url() + "");
        // enqueue runs the request off the main thread, and Retrofit on Android delivers both
        // callbacks on the main thread, so the UI work inside them is allowed.
        call.enqueue(new Callback<ElabPdfMatricesResponse>() {
            @Override
            public void onResponse(Call<ElabPdfMatricesResponse> call, Response<ElabPdfMatricesResponse> response) {
                // The duration is the time between sending the request and receiving the response;
                // a request sent at 1000 ms and answered at 2500 ms logs 1500 ms through
                // toSeconds.
                DellLyticsUtil.logEvent(100181815, "load", "network_call", ElabUtils.getDate(new Date(response.raw().sentRequestAtMillis())), response.code(), response.message(), ElabUtils.toSeconds(response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()), ElabUtils.getAPIStatus(response.code()));
                switch (response.code()) {
                    case HttpURLConnection.HTTP_OK: {
                        Log.d(TAG, "supportMatricesList : " + response.code() + "");
                        ElabPdfMatricesResponse body = response.body();
                        // The map goes into the ViewModel before the fragment is added, so the
                        // data is already in place when ParentLevelFragment is attached.
                        mPdfMatricesViewModel.setMutableLiveData(body.getmMapSimpleMatrices());
                        Log.d("valuepdf::", ":" + response);
                        cancelDialogForLoading();
                        mPdfFragment = new ParentLevelFragment();
                        // Adds the fragment under the tag "parent_level_fragment" through the
                        // transaction the caller began, then commits it here.
                        trans.add(R.id.content, mPdfFragment, "parent_level_fragment");
                        trans.commitAllowingStateLoss();
                        moveToIndex(fIndex);
                        MonitorUtil.logApteligentEndEvent("elab_pdf_data_api");
                        break;
                    }
                    case HttpURLConnection.HTTP_UNAUTHORIZED: {
                        // No fragment is created on this branch; the matrices are fetched again
                        // through the token renewal path.
                        renewDiasAuthToken();
                        break;
                    }
                    default: {
                        cancelDialogForLoading();
                        ElabUtils.showToastMessage(BaseMainActivity.this, "Something went wrong!");
                        status = "failure";
                        // The early return skips the "success" assignment below, which runs after
                        // both the 200 and the 401 branches.
                        return;
                    }

                }
                status = "success";
            }

            @Override
            public void onFailure(Call<ElabPdfMatricesResponse> call, Throwable t) {
                Log.e("Error in fetching:", "" + t.getMessage());
                cancelDialogForLoading();
                ElabUtils.showToastMessage(BaseMainActivity.this, "Check internet connection");
                status = "failure";
            }
        });
    }
}
