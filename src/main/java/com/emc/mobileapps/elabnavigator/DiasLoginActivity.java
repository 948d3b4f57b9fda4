/*
 * Runs a sign-in flow in an embedded WebView. It wipes the WebView cache, storage and cookies,
 * loads the identity login page with the device's ANDROID_ID, and watches each finished page URL
 * for a SessionHash parameter. When one appears, the hash is URL-decoded and handed to
 * DiasTokenViewModel to fetch a token. An observer on that LiveData checks the token, stores it
 * through ElabUtils, then asks the view model for the signed-in user's claims. A second observer
 * maps those claims into a UserInfo and badge number held on ElabApplication, then opens either
 * the welcome walkthrough or the main screen; each failure hides the spinner and shows the error
 * text.
 */
package com.emc.mobileapps.elabnavigator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.emc.mobileapps.elabnavigator.activity.BaseMainActivity;
import com.emc.mobileapps.elabnavigator.activity.WelcomeActivity;
import com.emc.mobileapps.elabnavigator.databinding.DiasLoginActivityBinding;
import com.emc.mobileapps.elabnavigator.user_details.LoggedInUserClaim;
import com.emc.mobileapps.elabnavigator.user_details.LoggedInUserModel;
import com.emc.mobileapps.elabnavigator.user_details.UserInfo;
import com.emc.mobileapps.elabnavigator.utils.DellLyticsUtil;
import com.emc.mobileapps.elabnavigator.utils.MonitorUtil;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class DiasLoginActivity extends AppCompatActivity {
    private static final String TAG = DiasLoginActivity.class.getSimpleName();
    private DiasLoginActivityBinding dataBinding;
    private DiasTokenViewModel diasTokenViewModel;
    private DiasTokenRepository diasTokenRepository;
    private String deviceId;
    private WebView webViewDiasLogin;
    private ProgressBar progressBarDiasLogin;
    private DiasAuthToken diasAuthToken;
    /**
     * Set once the token observer is created; getSessionCode checks it for null so later page
     * loads that still carry SessionHash do not start a second token fetch.
     */
    private Observer<DiasAuthToken> diasTokenObserver;
    private TextView tvUnableToLogin;
    /**
     * Captured when the activity object is constructed, so the token-stage and overall login
     * events measure time from screen creation, including the time the user spends entering
     * credentials.
     */
    private final long startTime = System.currentTimeMillis();
    /**
     * Start time for the user-detail stage, set only after a usable token arrives; the 10018182
     * events are timed from it.
     */
    private long userInfoStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // getSupportActionBar returns null when the theme has no action bar; the resulting
            // NullPointerException is swallowed so the screen still opens.
            getSupportActionBar().hide();
        }catch (NullPointerException e){
        }

        dataBinding = DataBindingUtil.setContentView(this, R.layout.dias_login_activity);
        diasTokenViewModel= ViewModelProviders.of(this).get(DiasTokenViewModel.class);
        diasTokenRepository  = ElabRepository.getElabNavigatorRepository(ElabApplication.getInstance()).getDiasTokenRepository();

        dataBinding.setDiasTokenViewModel(diasTokenViewModel);

        progressBarDiasLogin = dataBinding.getRoot().findViewById(R.id.progressBarDiasLogin);
        webViewDiasLogin = dataBinding.getRoot().findViewById(R.id.webviewDiasLogin);

        tvUnableToLogin = dataBinding.getRoot().findViewById(R.id.tvUnableToLogin);

        // ANDROID_ID is appended to the login URL as instanceId in loadLoginUrl, so it has to be
        // read before that call.
        deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Cached pages, history, web storage and all cookies are wiped before the first load so
        // the login page starts without a session left from an earlier sign-in; removeAllCookies
        // is given no callback, and flush persists the cookie store.
        webViewDiasLogin.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webViewDiasLogin.getSettings().setAppCacheEnabled(false);
        webViewDiasLogin.clearHistory();
        webViewDiasLogin.clearCache(true);
        WebStorage.getInstance().deleteAllData();
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();

        // loadLoginUrl relies on deviceId, the progress bar and the error text view, all set
        // above.
        loadLoginUrl();

        setWebViewSettings();

        webViewDiasLogin.setWebViewClient(new WebViewClient() {

            // Returning the default result lets the WebView follow each redirect itself, so every
            // page in the login chain reaches onPageFinished.
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Every finished page, redirects included, is passed on; getSessionCode decides
                // whether this URL ends the login.
                getSessionCode(url);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // HTTP errors only hide the spinner; the page stays visible and the error text is
                // not shown.
                progressBarDiasLogin.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                progressBarDiasLogin.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default handler cancels the load on a certificate error, so such a page
                // never yields a session hash.
                super.onReceivedSslError(view, handler, error);
            }
        });
    }

    /**
     * Inspects a finished page's URL. Any URL containing 'Login' in any case hides the spinner so
     * the form is visible, and the first URL containing 'SessionHash=' while no token observer
     * exists starts the token exchange; both checks can match the same URL.
     */
    private void getSessionCode(String url) {
        try {
            if(url != null && StringUtils.isNotEmpty(url)){

                if(StringUtils.containsIgnoreCase(url,"Login")){
                    progressBarDiasLogin.setVisibility(View.GONE);
                }
                // diasTokenObserver stays null when the device was offline at this point, so a
                // later page carrying the hash can still start the exchange.
                if(StringUtils.containsIgnoreCase(url,"SessionHash=") && diasTokenObserver == null){
                    progressBarDiasLogin.setVisibility(View.VISIBLE);
                    // Example: '...callback?SessionHash=ab%2Bcd' splits into '...callback?' and
                    // 'ab%2Bcd', which decodes to 'ab+cd'. Everything after the marker, including
                    // any later query parameters, becomes part of the hash. split matches the
                    // marker case-sensitively; when no second element exists, reading index 1
                    // throws and the inner catch prints it.
                    String []  splitresult  = url.split("SessionHash=");
                    if(splitresult != null && splitresult.length > 0){
                        try {
                            String  sessionHash =  URLDecoder.decode(splitresult[1], "UTF-8");

                            MonitorUtil.logBreadcrumb("Got sessionHash for the user");

                            // The WebView is hidden once a hash is found, so only the spinner
                            // shows while the token and user details load.
                            webViewDiasLogin.setVisibility(View.GONE);

                            if(ElabUtils.isInternetConnected(this)) {
                                MonitorUtil.logMonitoringStartEvent("fetch_dias_detail_from_layer7");

                                // The fetch starts before the observer is attached; LiveData hands
                                // its latest value to an observer when it becomes active, so a
                                // result posted in between still arrives.
                                diasTokenViewModel.fetchDiasToken(sessionHash);
                                observDiasTokenChange();
                            }else{
                                ElabUtils.showToastMessage(DiasLoginActivity.this,"No Internet");
                                tvUnableToLogin.setText("No Internet");
                                progressBarDiasLogin.setVisibility(View.GONE);
                                tvUnableToLogin.setVisibility(View.VISIBLE);
                            }
                            // Cache and history are cleared again so the page holding the session
                            // hash is not kept.
                            webViewDiasLogin.clearCache(true);
                            webViewDiasLogin.clearHistory();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Applies the settings the login pages use: JavaScript and DOM storage on, wide viewport with
     * overview mode, built-in zoom controls, software layer rendering, and cookie acceptance.
     */
    private void setWebViewSettings()
    {
        WebSettings webSettings = webViewDiasLogin.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webViewDiasLogin.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webViewDiasLogin.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webSettings.setAppCachePath(getCacheDir().getPath());
        webViewDiasLogin.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webViewDiasLogin.getSettings().setAppCacheEnabled(true);

        // setAcceptThirdPartyCookies exists only from Lollipop; older versions fall back to the
        // global accept-cookie flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webViewDiasLogin,true);
        }else{
            CookieManager.getInstance().setAcceptCookie(true);
        }
    }

    /**
     * Builds the token observer and binds it to this activity's lifecycle, so callbacks arrive
     * only while the activity is at least started. A null token or an empty access token logs a
     * failed 10018181 event and shows the error text; otherwise the token is stored and the
     * user-detail fetch begins.
     */
    private void observDiasTokenChange(){
        try {
            diasTokenObserver = new Observer<DiasAuthToken>() {

                @Override
                public void onChanged(DiasAuthToken token) {

                    try {
                        // The token is kept in a field as well as handed to
                        // ElabUtils.setDiasTokenValues below.
                        diasAuthToken = token;

                        if(diasAuthToken != null){
                            MonitorUtil.logBreadcrumb("Dias info is not null from server");
                            if(diasAuthToken.getAccessToken() != null && StringUtils.isNotEmpty(diasAuthToken.getAccessToken())){

                                // Access tokens beginning with 'a' are replaced by the result of
                                // ElabUtils.decodeDiasCode before being stored; other tokens are
                                // stored unchanged.
                                if(diasAuthToken.getAccessToken().startsWith("a")){
                                    diasAuthToken.setAccessToken(ElabUtils.decodeDiasCode(diasAuthToken.getAccessToken()));
                                }

                                MonitorUtil.logBreadcrumb("Successfully got dias detail from server");
                                MonitorUtil.logMonitoringEndEvent("fetch_dias_detail_from_layer7");
                                // The 10018181 event times the token stage from screen creation
                                // (startTime), not from the moment the hash was found.
                                logDellLyticsEvent(10018181, startTime, 200,"Load Success");

                                // Starting the timer for fetching the dias detail for user from DIAS server
                                userInfoStartTime = System.currentTimeMillis();
                                MonitorUtil.logMonitoringStartEvent("fetch_loggedin_user_info_from_dias");
                                ElabUtils.setDiasTokenValues(TAG, diasAuthToken);
                                //Fetching logged in user from DIAS
                                diasTokenViewModel.fetchLoggedInUserDetail("https://identity.example/api/oauth/");

                                MonitorUtil.logBreadcrumb("DIAS_BASE_URL https://identity.example/api/oauth/");

                                // Observes the user-detail LiveData with this activity as owner; a
                                // null model or an empty claim list counts as a failed 10018182
                                // event and shows the error text.
                                diasTokenViewModel.getLoggedInUserDetail().observe(DiasLoginActivity.this, new Observer<LoggedInUserModel>() {
                                    @Override
                                    public void onChanged(LoggedInUserModel loggedInUser) {
                                        try {
                                            if(loggedInUser != null) {

                                                List<LoggedInUserClaim> loggedInUserClaimArrayList = loggedInUser.getLoggedInUserClaimList();
                                                if(loggedInUserClaimArrayList != null && loggedInUserClaimArrayList.size() > 0){
                                                    UserInfo userInfo = new UserInfo();
                                                    // Claims are read in order, and a later claim
                                                    // matching the same field overwrites an earlier one.
                                                    // Matching is a case-insensitive substring test, so
                                                    // any type containing 'firstname' fills the first
                                                    // name; only the email claim needs its full type
                                                    // URI, compared ignoring case.
                                                    for (int i=0; i< loggedInUserClaimArrayList.size(); i++) {

                                                        LoggedInUserClaim loggedInUserClaim = loggedInUserClaimArrayList.get(i);
                                                        // A null claim or claim type aborts the whole
                                                        // mapping: nothing is saved to ElabApplication and
                                                        // the error text is shown, even when earlier claims
                                                        // were already read.
                                                        if(loggedInUserClaim == null){
                                                            progressBarDiasLogin.setVisibility(View.GONE);
                                                            tvUnableToLogin.setVisibility(View.VISIBLE);
                                                            return;
                                                        }

                                                        if(loggedInUserClaim.getClaimType() == null){
                                                            progressBarDiasLogin.setVisibility(View.GONE);
                                                            tvUnableToLogin.setVisibility(View.VISIBLE);
                                                            return;
                                                        }

                                                        if(StringUtils.containsIgnoreCase(loggedInUserClaim.getClaimType(),"adusername")){
                                                            userInfo.setNtId(loggedInUserClaim.getClaimValue());
                                                        }

                                                        if(StringUtils.containsIgnoreCase(loggedInUserClaim.getClaimType(),"firstname")){
                                                            userInfo.setFirstName(loggedInUserClaim.getClaimValue());
                                                        }

                                                        if(StringUtils.containsIgnoreCase(loggedInUserClaim.getClaimType(),"lastname")){
                                                            userInfo.setLastName(loggedInUserClaim.getClaimValue());
                                                        }

                                                        if(StringUtils.equalsIgnoreCase(loggedInUserClaim.getClaimType(),"http://www.dell.com/identity/claims/profile/emailaddress")){
                                                            userInfo.setEmailId(loggedInUserClaim.getClaimValue());
                                                            Log.d(TAG, "EmailId is : "+loggedInUserClaim.getClaimValue());
                                                        }

                                                        if(StringUtils.containsIgnoreCase(loggedInUserClaim.getClaimType(),"badgeno")){

                                                            // The badge counts as plain only when the trimmed
                                                            // value has no non-digit; any other character, such
                                                            // as a letter or '=', means the value is
                                                            // Base64-decoded as UTF-8. Either way the untrimmed
                                                            // value is what gets stored or decoded, so ' 0042 '
                                                            // is stored as ' 0042 '. An empty value is stored as
                                                            // empty.
                                                            Pattern p = Pattern.compile("[^0-9]");
                                                            String badgeNumber= loggedInUserClaim.getClaimValue();
                                                            badgeNumber = badgeNumber.trim();
                                                            boolean hasSpecialCharacters = p.matcher(badgeNumber).find();

                                                            if (hasSpecialCharacters) {
                                                                byte[] data = Base64.decode(loggedInUserClaim.getClaimValue(), Base64.DEFAULT);
                                                                ElabApplication.setBadgeInfo(new String(data, StandardCharsets.UTF_8));
                                                            } else {
                                                                ElabApplication.setBadgeInfo(loggedInUserClaim.getClaimValue());
                                                            }

                                                            // The batch id is read back from ElabApplication, so
                                                            // it holds the decoded or plain badge just stored.
                                                            userInfo.setBatchId(ElabApplication.getBadgeInfo());
                                                        }
                                                    }

                                                    // User info and the full model are stored
                                                    // application-wide before redirecting, so the next
                                                    // screen can read them.
                                                    ElabApplication.setUserInfo(userInfo);
                                                    ElabApplication.setLoggedInUserModel(loggedInUser);
                                                    logDellLyticsEvent(10018182, userInfoStartTime, 200,"Load Success");
                                                    checkLoginAndRedirect();
                                                }else{
                                                    MonitorUtil.logMonitoringFailEvent("fetch_loggedin_user_info_from_dias");
                                                    logDellLyticsEvent(10018182, userInfoStartTime, 400,"Load Failed");
                                                    progressBarDiasLogin.setVisibility(View.GONE);
                                                    tvUnableToLogin.setVisibility(View.VISIBLE);
                                                }
                                            }else{
                                                MonitorUtil.logMonitoringFailEvent("fetch_loggedin_user_info_from_dias");
                                                logDellLyticsEvent(10018182, userInfoStartTime, 400,"Load Failed");
                                                progressBarDiasLogin.setVisibility(View.GONE);
                                                tvUnableToLogin.setVisibility(View.VISIBLE);
                                            }

                                        }catch (Exception e){
                                            // Any exception during mapping, such as a null badge
                                            // value failing at trim, is reported as the same
                                            // failed user-detail event.
                                            MonitorUtil.logMonitoringFailEvent("fetch_loggedin_user_info_from_dias");
                                            logDellLyticsEvent(10018182, userInfoStartTime, 400,"Load Failed");
                                            progressBarDiasLogin.setVisibility(View.GONE);
                                            tvUnableToLogin.setVisibility(View.VISIBLE);
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }else{
                                // A token object without an access token counts as a failed token
                                // stage, though the monitoring event is still ended rather than
                                // failed.
                                MonitorUtil.logBreadcrumb("Dias info is coming empty from server");
                                MonitorUtil.logMonitoringEndEvent("fetch_dias_detail_from_layer7");
                                logDellLyticsEvent(10018181, startTime, 400,"Load Failed");
                                progressBarDiasLogin.setVisibility(View.GONE);
                                tvUnableToLogin.setVisibility(View.VISIBLE);
                            }
                        }else{
                            MonitorUtil.logBreadcrumb("Dias info is coming null from server");
                            MonitorUtil.logMonitoringEndEvent("fetch_dias_detail_from_layer7");
                            logDellLyticsEvent(10018181, startTime, 400,"Load Failed");
                            progressBarDiasLogin.setVisibility(View.GONE);
                            tvUnableToLogin.setVisibility(View.VISIBLE);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };

            diasTokenViewModel.getDiasAuthToken().observe(this,diasTokenObserver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends one analytics event with the start date formatted by ElabUtils.getDate, the time from
     * startTime to now converted by ElabUtils.toSeconds, and a status of 200 for success or 400
     * for failure; errorDesc fills both description arguments. 10018181 covers the token stage,
     * 10018182 the user-detail stage and 10018183 the whole login.
     */
    private void logDellLyticsEvent(int eventId, long startTime,int status, String errorDesc) {
        DellLyticsUtil.logEvent(eventId, "load", "load_view",
                ElabUtils.getDate(new Date(startTime)),
                status, errorDesc, ElabUtils.toSeconds(System.currentTimeMillis()-startTime),errorDesc);

    }

    /**
     * Loads the login page when online, resetting the error text to 'Unable to Login' and hiding
     * it so only the spinner shows; offline it shows 'No Internet', loads nothing, and this code
     * starts no retry.
     */
    private void loadLoginUrl() {
        try {
            if (ElabUtils.isInternetConnected(this)) {

                if (progressBarDiasLogin != null) {
                    progressBarDiasLogin.setVisibility(View.VISIBLE);
                }
                tvUnableToLogin.setText("Unable to Login");
                tvUnableToLogin.setVisibility(View.GONE);

                MonitorUtil.logBreadcrumb("AppConstants.IS_EMPLOYEE_DIAS_LOGIN " + AppConstants.IS_EMPLOYEE_DIAS_LOGIN);

                MonitorUtil.logBreadcrumb("https://identity.example/global/in/YOUR_DIAS_CLIENT_ID?feir=1&instanceId="+deviceId);
                // instanceId carries the ANDROID_ID read in onCreate; the debug log line below
                // leaves it out.
                webViewDiasLogin.loadUrl("https://identity.example/global/in/YOUR_DIAS_CLIENT_ID?feir=1&instanceId="+deviceId);

                Log.d("dias_url", "https://identity.example/global/in/YOUR_DIAS_CLIENT_ID?feir=1");

            } else {
                tvUnableToLogin.setText("No Internet");
                progressBarDiasLogin.setVisibility(View.GONE);
                tvUnableToLogin.setVisibility(View.VISIBLE);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //After successful login checking the initial app launch and if its true then redirecting to Welcome screen
    //if its not having the initial launch then making the user directly to Main screen

    private void checkLoginAndRedirect(){
        // The first-launch flag from shared preferences picks the destination; finish() in both
        // branches removes the login screen from the back stack so Back does not return to it.
        boolean showAppWalkThrough = ElabApplication.getElabSharedPreferences().isInitialAppLaunch();
        MonitorUtil.logBreadcrumb("User is successfully logged-in");
        MonitorUtil.logMonitoringEndEvent("user_log_in_flow");
        logDellLyticsEvent(10018183, startTime, 200,"Load Success");
        if(showAppWalkThrough){
            startActivity(new Intent(DiasLoginActivity.this, WelcomeActivity.class));
            finish();
        }else {
            startActivity(new Intent(DiasLoginActivity.this, BaseMainActivity.class));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes the activity by default; the cancellation is then logged
        // as a failed 10018183 event timed from startTime.
        super.onBackPressed();
        MonitorUtil.logBreadcrumb("User Cancelled, Back Button Press");
        MonitorUtil.logMonitoringCancelEvent("user_log_in_flow");
        logDellLyticsEvent(10018183, startTime, 400,"Load Failed");

    }

    @Override
    protected void onDestroy() {
        // Nothing is released here; both LiveData observers use this activity as lifecycle owner
        // and are removed automatically when it is destroyed.
        super.onDestroy();
    }
}
