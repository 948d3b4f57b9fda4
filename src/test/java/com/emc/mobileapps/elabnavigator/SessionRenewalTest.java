/*
 * Checks how a signed-in session reacts when the stub server rejects its access token. Each test
 * builds the main screen after the server is told to expire the token or after the session is
 * logged out. It then checks the outcome: the token is renewed and the request repeated, the
 * matrices tab loads only once, or a failed renewal clears the session and opens the login screen.
 */
package com.emc.mobileapps.elabnavigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.emc.mobileapps.elabnavigator.activity.BaseMainActivity;
import com.emc.mobileapps.elabnavigator.pdfMatrices.ParentLevelFragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SessionRenewalTest {
    /**
     * Shared with StandIn.server(), which starts the stub server once and reuses it for later
     * tests.
     */
    private StubServer mServer;
    private ElabSharedPreferences mPreferences;

    /**
     * Every test begins with a user already signed in, so a saved access token and refresh token
     * exist.
     */
    @Before
    public void setUp() throws Exception {
        mServer = StandIn.server();
        StandIn.signedIn("jdoe");
        mPreferences = ElabApplication.getElabSharedPreferences();
    }

    @Test
    public void expiredTokenIsRenewedAndTheRequestRepeated() throws Exception {
        // Read before expiry so the old value can be compared with the renewed one.
        String expired = mPreferences.getSavedDiasToken();
        mServer.expireAccessTokens();
        BaseMainActivity main = Robolectric.buildActivity(BaseMainActivity.class).setup().get();
        // The "Saved Queries (" header appears only after the queries request succeeds, which here
        // needs the renewal first.
        StandIn.await(() -> StandIn.screenText(main).contains("Saved Queries ("));
        String renewed = mPreferences.getSavedDiasToken();
        assertNotEquals(expired, renewed);
        // The renewed token is accepted and the old one is refused, so the renewal really replaced
        // the token on the server.
        assertEquals(200, SignInTest.apiStatus(renewed));
        assertEquals(401, SignInTest.apiStatus(expired));
    }

    @Test
    public void matricesTabLoadsOnceAfterTheRenewal() throws Exception {
        BaseMainActivity main = Robolectric.buildActivity(BaseMainActivity.class).setup().get();
        StandIn.await(() -> StandIn.screenText(main).contains("Saved Queries ("));
        // The token expires after the first load, so the tap on the matrices tab is what runs into
        // the renewal.
        mServer.expireAccessTokens();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation))
                .setSelectedItemId(R.id.bottom_navigation_item_simplematrices);
        StandIn.await(() -> main.getSupportFragmentManager().findFragmentByTag("parent_level_fragment") != null);
        // The pause and one more looper idle give a repeated request time to add a second
        // fragment, which the count below would catch.
        Thread.sleep(300);
        StandIn.await(() -> true);
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ParentLevelFragment).count());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // No observer may stay attached to the renew-token LiveData once the renewal is done.
        assertFalse(new ViewModelProvider(main).get(DiasTokenViewModel.class).getRenewToken().hasObservers());
    }

    @Test
    public void failedRenewalSignsOutToTheLoginScreen() throws Exception {
        String token = mPreferences.getSavedDiasToken();
        // Logging out on the server revokes the session, so the refresh that follows the app's
        // first failed call cannot succeed.
        HttpURLConnection logout = (HttpURLConnection) new URL(mServer.url() + "/api/oauth/logout").openConnection();
        logout.setRequestMethod("POST");
        logout.setRequestProperty("Authorization", "Bearer " + token);
        assertEquals(200, logout.getResponseCode());

        BaseMainActivity main = Robolectric.buildActivity(BaseMainActivity.class).setup().get();
        StandIn.await(() -> "Something went wrong!".equals(ShadowToast.getTextOfLatestToast()));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DiasLoginActivity.class.getName(), next.getComponent().getClassName());
        // Both flags must be set together, so the login screen starts a fresh task with nothing
        // left behind it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertNull(mPreferences.getSavedDiasToken());
        assertNull(mPreferences.getRefreshToken());
        assertNull(ElabApplication.getUserInfo());
    }
}
