/*
 * Drives sign-in on DiasLoginActivity without a real browser. The tests call the WebView client's
 * onPageFinished with URLs the stub server issues, then follow the activity that gets started. The
 * URLs cover a known user, an unknown session hash, and a token that expires before its claims are
 * read. apiStatus asks the stub API directly whether a token is accepted, and SessionRenewalTest
 * reuses it too. One test goes through the first-launch walkthrough, and another turns off
 * connectivity to check the "No Internet" paths.
 */
package com.emc.mobileapps.elabnavigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import com.emc.mobileapps.elabnavigator.activity.BaseMainActivity;
import com.emc.mobileapps.elabnavigator.activity.WelcomeActivity;
import com.emc.mobileapps.elabnavigator.user_details.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StandIn.server();
    }

    /** The status the stand-in API answers a request carrying this access token with. */
    static int apiStatus(String token) throws Exception {
        // Sends a real HTTP request to the stub server's saved-queries endpoint. It passes the
        // token in the access_token header and the app's key in the apikey header, the same way
        // the app does.
        HttpURLConnection c = (HttpURLConnection) new URL(StandIn.server().url()
                + "/PROD/elab-navigator/v1/queries?size=20").openConnection();
        c.setRequestProperty("access_token", token);
        c.setRequestProperty("apikey", AppConstants.API_KEY);
        // getResponseCode opens the connection and sends the request. It returns the status, such
        // as 200 for an accepted token or 401 for a refused one.
        return c.getResponseCode();
    }

    /**
     * setup() runs the activity through create, start and resume, so the WebView has already been
     * given its first URL.
     */
    private static DiasLoginActivity login() {
        return Robolectric.buildActivity(DiasLoginActivity.class).setup().get();
    }

    /**
     * Robolectric's WebView loads nothing, so calling the registered client's onPageFinished
     * directly is how the activity learns that a page finished.
     */
    private static void finishPage(DiasLoginActivity login, String url) {
        WebView web = login.findViewById(R.id.webviewDiasLogin);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    @Test
    public void appStartsOnTheSignInScreenLoadingTheLoginPage() {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest, so this checks that the login screen is the
        // app's entry point.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(DiasLoginActivity.class.getName(), launch.getComponent().getClassName());
        DiasLoginActivity login = Robolectric.buildActivity(DiasLoginActivity.class, launch).setup().get();
        WebView web = login.findViewById(R.id.webviewDiasLogin);
        assertTrue(web.isShown());
        // The first page loaded is the identity provider's login, with the configured client id in
        // its path.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://identity.example/global/in/YOUR_DIAS_CLIENT_ID"));
        assertTrue(login.findViewById(R.id.progressBarDiasLogin).isShown());
        assertFalse(login.findViewById(R.id.tvUnableToLogin).isShown());
    }

    @Test
    public void signInStoresTheUserAndOpensTheWalkthroughOnlyOnFirstLaunch() throws Exception {
        // On the first launch the sign-in opens the walkthrough rather than the main screen.
        Intent next = StandIn.signedIn("jdoe");
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        UserInfo user = ElabApplication.getUserInfo();
        assertEquals("jdoe", user.getNtId());
        assertEquals("John Doe", user.getFirstName() + " " + user.getLastName());
        assertEquals("john.doe@company.example", user.getEmailId());
        assertEquals("123456", ElabApplication.getBadgeInfo());
        String token = ElabApplication.getElabSharedPreferences().getSavedDiasToken();
        assertFalse(token.startsWith("a"));
        // The token stored on sign-in is one the stub API accepts.
        assertEquals(200, apiStatus(token));

        // Once the walkthrough activity has run, a second sign-in goes straight to the main
        // screen. That user's email and badge then replace the first user's.
        Robolectric.buildActivity(WelcomeActivity.class, next).setup();
        next = StandIn.signedIn("asmith");
        assertEquals(BaseMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("anna.smith@company.example", ElabApplication.getUserInfo().getEmailId());
        assertEquals("654321", ElabApplication.getBadgeInfo());
    }

    @Test
    public void walkthroughLeadsToTheMainScreenAndIsNotShownAgain() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        String[] titles = welcome.getResources().getStringArray(R.array.scr_couch_titles);
        // The first walkthrough title must be visible as its own line of screen text.
        assertTrue(StandIn.screenText(welcome).contains(titles[0] + "\n"));
        welcome.findViewById(R.id.welcome_start).performClick();
        assertEquals(BaseMainActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // After Start, the initial-launch flag is cleared, so later sign-ins skip the walkthrough.
        assertFalse(ElabApplication.getElabSharedPreferences().isInitialAppLaunch());
    }

    @Test
    public void rejectedSessionOrClaimsShowUnableToLogin() throws Exception {
        DiasLoginActivity login = login();
        // The server does not know this session hash, so the login is refused and no screen
        // follows.
        finishPage(login, "https://identity.example/global/in/done?SessionHash=unknown");
        TextView message = login.findViewById(R.id.tvUnableToLogin);
        StandIn.await(message::isShown);
        assertEquals("Unable to Login", message.getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());

        // the token expires before its claims are read: the screen is stopped, so its token observer is inactive
        // and the token lands in the LiveData without the claims being asked for; restarting delivers it
        ActivityController<DiasLoginActivity> stopped = Robolectric.buildActivity(DiasLoginActivity.class).setup()
                .pause().stop();
        login = stopped.get();
        finishPage(login, StandIn.loginRedirect("jdoe"));
        LiveData<DiasAuthToken> token = ViewModelProviders.of(login).get(DiasTokenViewModel.class).getDiasAuthToken();
        // Waits until the token has been stored in the view model while the screen is still
        // stopped.
        StandIn.await(() -> token.getValue() != null);
        // Expiring now makes the claims request that follows the restart fail.
        mServer.expireAccessTokens();
        stopped.restart().resume();
        TextView claimsMessage = login.findViewById(R.id.tvUnableToLogin);
        StandIn.await(claimsMessage::isShown);
        // A failed claims request must store no user and must open no next screen.
        assertNull(ElabApplication.getUserInfo());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aSessionHashPageFinishedTwiceSignsInOnce() throws Exception {
        DiasLoginActivity login = login();
        String url = StandIn.loginRedirect("jdoe");
        // The same redirect finished twice, as a WebView may report it, must lead to just one
        // sign-in.
        finishPage(login, url);
        finishPage(login, url);
        StandIn.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Takes away the first started activity, so any second one would be caught by the check
        // below.
        shadowOf(login).getNextStartedActivity();
        Thread.sleep(300);
        StandIn.await(() -> true);
        assertNull(shadowOf(login).getNextStartedActivity());
        // The duplicate call must not show the error text either.
        assertEquals(View.GONE, login.findViewById(R.id.tvUnableToLogin).getVisibility());
    }

    @Test
    public void withoutConnectionTheSignInSaysNoInternet() throws Exception {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager connectivity = shadowOf(manager);
        // Kept so the connection can be turned back on for the second half.
        NetworkInfo online = manager.getActiveNetworkInfo();
        NetworkInfo offline = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        connectivity.setActiveNetworkInfo(offline);
        DiasLoginActivity login = login();
        // Offline, the screen shows only the "No Internet" text, and the WebView is never given a
        // URL.
        assertEquals("No Internet\n", StandIn.screenText(login));
        assertNull(shadowOf((WebView) login.findViewById(R.id.webviewDiasLogin)).getLastLoadedUrl());

        // the connection drops while the login page is open
        connectivity.setActiveNetworkInfo(online);
        login = login();
        // The connection drops after the page opened, so the offline check happens when the
        // redirect finishes. The WebView is hidden and sign-in stops.
        connectivity.setActiveNetworkInfo(offline);
        finishPage(login, StandIn.loginRedirect("jdoe"));
        StandIn.await(() -> "No Internet".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, login.findViewById(R.id.webviewDiasLogin).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
