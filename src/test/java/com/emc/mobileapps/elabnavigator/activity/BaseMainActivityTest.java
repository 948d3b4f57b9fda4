/*
 * Exercises the main screen after a full sign-in against the stub server. It covers the
 * saved-queries list, the exit confirmation, the weekly feedback prompt, the offline alert, the
 * permission-check branches, analytics logging and the matrices tab. mainIntent and open sign a
 * user in with the walkthrough marked as seen, and return the main intent or a set-up activity
 * built from it. Asynchronous results are waited for with StandIn.await, which idles the main
 * looper until a condition holds. Failures on the matrices tab are made with StandIn.failing and
 * StandIn.unreachable, which change the server's answers or its address only for the length of one
 * step.
 */
package com.emc.mobileapps.elabnavigator.activity;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;

import com.adobe.mobile.Config;
import com.dell.helpmodule.screen.ui.activity.FeedbackActivity;
import com.emc.mobileapps.elabnavigator.ElabApplication;
import com.emc.mobileapps.elabnavigator.ElabUtils;
import com.emc.mobileapps.elabnavigator.R;
import com.emc.mobileapps.elabnavigator.StandIn;
import com.emc.mobileapps.elabnavigator.utils.PermissionUtil;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mic.androidwrapperlib.store.SharedPreferenceWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class BaseMainActivityTest {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000. The L suffix makes the product a
     * long before it is used in the date offsets below.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Before
    public void setUp() throws IOException {
        // Starts the stub server or reuses it, and points the app's server URL property at it
        // before any screen is built.
        StandIn.server();
    }

    /** Signs the user in (walkthrough already seen); returns the intent of the screen the sign-in opens. */
    public static Intent mainIntent(String user) throws IOException {
        // Storing isFirstLaunch as false makes the sign-in skip the walkthrough, and the assertion
        // below depends on that.
        SharedPreferenceWrapper.save(RuntimeEnvironment.getApplication(), "isFirstLaunch", false);
        Intent next = StandIn.signedIn(user);
        assertEquals(BaseMainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    public static BaseMainActivity open(String user) throws IOException {
        return Robolectric.buildActivity(BaseMainActivity.class, mainIntent(user)).setup().get();
    }

    /** Clicks and lets the main looper run (dialog buttons answer through it). */
    public static void click(View view) {
        // performClick returns true only when a click listener handled the click. The await(() ->
        // true) then idles the main looper once, so dialog button handlers run.
        assertTrue(view.performClick());
        StandIn.await(() -> true);
    }

    /**
     * Joins the messages Robolectric captured for one log tag, one per line, so a test can search
     * them with contains or a regex.
     */
    static String logs(String tag) {
        StringBuilder out = new StringBuilder();
        ShadowLog.getLogsForTag(tag).forEach(l -> out.append(l.msg).append('\n'));
        return out.toString();
    }

    @Test
    public void showsSavedQueriesOpensBuildAQueryAndAsksBeforeExit() throws IOException {
        BaseMainActivity main = open("jdoe");
        // A known saved-query title marks that the list has loaded.
        StandIn.await(() -> StandIn.screenText(main).contains("RHEL 8 on PowerMax"));
        // The "Saved Queries (" header must be the first text on the screen.
        assertTrue(StandIn.screenText(main).startsWith("Saved Queries ("));
        main.findViewById(R.id.bottom_navigation_item_create).performClick();
        assertEquals(SelectConfigurationTableActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit E-Lab Navigator?", shadowOf(exit).getMessage().toString());
        // Cancelling the exit dialog leaves the activity running. A second back press and the
        // positive button then finish it.
        click(exit.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(main.isFinishing());
    }

    @Test
    public void feedbackPromptAfterAWeekHandsOverToTheHelpModuleAndRestsAWeek() throws IOException {
        // An access date 8 days old is more than a week ago, so opening the main screen shows the
        // feedback prompt.
        ElabApplication.getElabSharedPreferences().saveAppAccessDate(ElabUtils.getDate(new Date(System.currentTimeMillis() - 8 * DAY)));
        BaseMainActivity main = open("jdoe");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnLater).performClick();
        StandIn.await(() -> StandIn.screenText(main).contains("RHEL 8 on PowerMax"));
        // Choosing Later opens nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        // The date is set back again because the first run may have stored a new one.
        ElabApplication.getElabSharedPreferences().saveAppAccessDate(ElabUtils.getDate(new Date(System.currentTimeMillis() - 8 * DAY)));
        BaseMainActivity again = Robolectric.buildActivity(BaseMainActivity.class).setup().get();
        // Choosing Yes hands over to the help module's FeedbackActivity. The intent it sends must
        // carry the app, package, user, environment, recipients and FAQs that screen shows.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnYes).performClick();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
        String shown = StandIn.screenText(Robolectric.buildActivity(FeedbackActivity.class, next).setup().get());
        assertTrue(shown, shown.contains("App: Mobile App - Elab 3.1.5\nPackage: com.emc.mobileapps.elabnavigator\n"
                + "User: John Doe (jdoe)\nEmail: john.doe@company.example\nEnvironment: production\n"
                + "Recipients: support-team@company.example\nFAQs:\nWhat the app does?\nHow to use the app?\n"));

        // Resetting the shadow lets the next check see only dialogs shown after this point.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(BaseMainActivity.class).setup();
        // Right after Yes, opening the main screen again shows no prompt.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A stored date 7 days away from today brings the prompt back.
        ElabApplication.getElabSharedPreferences().saveAppAccessDate(ElabUtils.getDate(new Date(System.currentTimeMillis() + 7 * DAY)));
        Robolectric.buildActivity(BaseMainActivity.class).setup();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnYes).isShown());
    }

    @Test
    public void withoutConnectionAlertsAndOffersTheSettings() throws IOException {
        Intent intent = mainIntent("jdoe");
        // A null active network makes the app treat the device as offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        BaseMainActivity main = Robolectric.buildActivity(BaseMainActivity.class, intent).setup().get();
        assertEquals("Not Connected to Internet", ShadowToast.getTextOfLatestToast());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet Connection", shadowOf(alert).getTitle().toString());
        // The positive button opens the system settings screen, and the saved queries are never
        // loaded.
        click(alert.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertFalse(StandIn.screenText(main).contains("Saved Queries ("));
    }

    @Test
    public void storagePermissionCountsAsGrantedAndTheAskBranchesFollowTheUser() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are denied, yet the main screen makes no permission request while it
        // loads.
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE);
        BaseMainActivity main = open("jdoe");
        StandIn.await(() -> StandIn.screenText(main).contains("RHEL 8 on PowerMax"));
        assertNull(shadowOf(main).getLastRequestedPermission());

        // The listener appends one word for each branch that PermissionUtil chooses, so the order
        // of branches can be checked in one string.
        StringBuilder seen = new StringBuilder();
        PermissionUtil.PermissionAskListener listener = new PermissionUtil.PermissionAskListener() {
            public void onNeedPermission() {
                seen.append("need ");
            }

            public void onPermissionPreviouslyDenied() {
                seen.append("denied ");
            }

            public void onPermissionDisabled() {
                seen.append("disabled ");
            }

            public void onPermissionGranted() {
                seen.append("granted");
            }
        };
        // Denied with no rationale flag on the first check: need.
        PermissionUtil.checkPermission(main, READ_PHONE_STATE, listener);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        // With the rationale flag on: previously denied.
        PermissionUtil.checkPermission(main, READ_PHONE_STATE, listener);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, false);
        // With the rationale flag off again, after the earlier checks: disabled.
        PermissionUtil.checkPermission(main, READ_PHONE_STATE, listener);
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        // Once granted, the check reports granted, which gives "need denied disabled granted".
        PermissionUtil.checkPermission(main, READ_PHONE_STATE, listener);
        assertEquals("need denied disabled granted", seen.toString());
    }

    @Test
    public void usageGoesToDellLyticsAndAdobe() throws IOException {
        // Debug logging makes the tracking library write its calls to the ADBMobile log tag, where
        // the test reads them.
        Config.setDebugLogging(true);
        ActivityController<BaseMainActivity> controller = Robolectric.buildActivity(BaseMainActivity.class,
                mainIntent("jdoe")).setup();
        controller.get().findViewById(R.id.bottom_navigation_item_create).performClick();
        // Waits for the page view, the "Create Query" action and event 100181820 to reach the
        // logs, since they arrive asynchronously.
        StandIn.await(() -> logs("ADBMobile").contains("pageName=SaveFragment")
                && logs("ADBMobile").contains("Create%20Query") && logs("DellLytics").contains("100181820"));
        assertTrue(logs("ADBMobile").contains("pageName=BaseMainActivity"));
        String dell = logs("DellLytics");
        assertTrue(dell.contains("registered com.emc.mobileapps.elabnavigator"));
        // The load event of the main screen is logged with its event id and a 200 status.
        assertTrue(dell.contains("logEvent: {\"eventId\":100181819,\"action\":\"load\",\"viewName\":\"load_view\""));
        assertTrue(dell.contains("\"eventId\":100181820,\"action\":\"load\",\"viewName\":\"load_view\""));
        assertTrue(dell.contains("\"statusCode\":200,\"statusMessage\":\"Load Success\""));
        // Stopping the screen makes the DellLytics client sync its queued events.
        controller.pause().stop();
        assertTrue(logs("DellLytics").contains("sync: {\"eventId\":100181819,"));
        // (?s) lets . match newlines, so the pattern can find the synced count anywhere in the
        // multi-line log.
        assertTrue(logs("DellLytics").matches("(?s).*synced [0-9]+ events for com.emc.mobileapps.elabnavigator.*"));
    }

    /** The main screen once its saved queries show. */
    private static BaseMainActivity shown(BaseMainActivity main) {
        // Waits until a known saved-query title shows, so the screen has finished its first load
        // before a test goes on.
        StandIn.await(() -> StandIn.screenText(main).contains("RHEL 8 on PowerMax"));
        return main;
    }

    /**
     * Selecting the item by id runs the same listener as a tap on the matrices tab.
     */
    private static void matrices(BaseMainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation))
                .setSelectedItemId(R.id.bottom_navigation_item_simplematrices);
    }

    /** Taps the matrices tab: the failed load shows this toast and closes its loading dialog. */
    private static void matricesFail(BaseMainActivity main, String toast) {
        matrices(main);
        // The failure is reported by a toast, and the loading dialog must be closed afterwards.
        StandIn.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void matricesThatFailToLoadAreToldAndTheLoadingEnds() throws IOException {
        BaseMainActivity main = shown(open("jdoe"));
        // With every API call answering 500, the generic error toast shows. The failure mode is
        // reset even if the step throws.
        StandIn.failing(500, () -> matricesFail(main, "Something went wrong!"));
        // A new screen is built for the second failure case, after the first one has been checked.
        BaseMainActivity again = shown(Robolectric.buildActivity(BaseMainActivity.class).setup().get());
        // With the server address pointing at a closed local port, the connection-error toast
        // shows instead.
        StandIn.unreachable(() -> matricesFail(again, "Check internet connection"));
    }

    @Test
    public void matricesThatArriveAfterTheScreenStoppedShowOnReturn() throws IOException {
        ActivityController<BaseMainActivity> controller = Robolectric.buildActivity(BaseMainActivity.class,
                mainIntent("jdoe")).setup();
        BaseMainActivity main = shown(controller.get());
        // The screen is stopped right after the tap, so the matrices response arrives while it is
        // in the background.
        matrices(main);
        controller.pause().stop();
        // The fragment is still added while the screen is stopped. After start and resume, its
        // header and first category must be the first texts on the screen.
        StandIn.await(() -> main.getSupportFragmentManager().findFragmentByTag("parent_level_fragment") != null);
        controller.start().resume();
        StandIn.await(() -> StandIn.screenText(main).startsWith("Simple Support Matrices\nStorage\n"));
    }
}
