/*
 * Drives the query-result flow under Robolectric. A query submitted from the configuration screen
 * leads either to a ResultActivity intent or to an alert dialog. The result screen is then checked
 * for its text, the PDF it downloads, the viewer it launches and the mail it shares. Each test
 * starts from signIn, which resets the signed-in user, the shared PostPutCustomerQuery singleton
 * and FileProvider's static cache, so no test inherits another's state. Server answers arrive
 * asynchronously, so every wait goes through StandIn.await. SupportMatricesTest reuses signIn,
 * installViewer and VIEWER.
 */
package com.emc.mobileapps.elabnavigator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.emc.mobileapps.elabnavigator.ElabApplication;
import com.emc.mobileapps.elabnavigator.R;
import com.emc.mobileapps.elabnavigator.StandIn;
import com.emc.mobileapps.elabnavigator.model.AttributesData;
import com.emc.mobileapps.elabnavigator.model.ComponentConfiguredData;
import com.emc.mobileapps.elabnavigator.model.PostPutCustomerQuery;
import com.emc.mobileapps.elabnavigator.net.HttpUtils;
import com.emc.mobileapps.elabnavigator.net.interfaces.OnNetResponseListener;
import com.emc.mobileapps.elabnavigator.utils.Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

/** Get results (records, message, analysis) and the result PDF (viewer, install prompt, mail, errors). */
@RunWith(RobolectricTestRunner.class)
public class ResultTest {
    /**
     * Package that every PDF view intent must target; installViewer registers a launcher activity
     * under it.
     */
    public static final String VIEWER = "com.google.android.apps.docs"; // Constant.isB2c(): Google Drive
    /**
     * Application context, assigned in setUp after signIn has run.
     */
    private Context mApp;

    /** jdoe signed in; forgets what static state earlier tests left (FileProvider caches a test's files dir). */
    public static void signIn() throws Exception {
        StandIn.signedIn("jdoe");
        // The singleton is shared across screens, so without this a previous test's query name
        // would carry over.
        PostPutCustomerQuery.getInstance().clear();
        // The field is private, hence reflection. Each Robolectric test gets a new files
        // directory, so a cached entry left from an earlier test would map content URIs into a
        // directory that no longer applies.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Installs the viewer app as a device reports it: a launcher activity, in the given enabled state. */
    public static void installViewer(int enabledState) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName launcher = new ComponentName(VIEWER, VIEWER + ".Launcher");
        // Registers the component only if absent, so calling installViewer again within a test
        // just adds another filter and changes the enabled state.
        shadowOf(pm).addActivityIfNotPresent(launcher);
        // MAIN plus LAUNCHER (and DEFAULT) makes the package resolve as a launchable app, which is
        // how the screens look for the viewer.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(launcher, filter);
        // The enabled state lets tests simulate a viewer that is disabled;
        // COMPONENT_ENABLED_STATE_DEFAULT counts as enabled. The flags are 0.
        pm.setApplicationEnabledSetting(VIEWER, enabledState, 0);
    }

    @Before
    public void setUp() throws Exception {
        signIn();
        mApp = RuntimeEnvironment.getApplication();
    }

    private static Intent next(Activity activity) {
        // Peeks while waiting so the await does not consume the intent; getNextStartedActivity
        // then removes it, so a second call returns the following start.
        StandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Saved query 5001 opened for editing (as SaveFragment opens it), Get Result: PUT, then the records. */
    @Test
    public void getResultShowsTheRecords() {
        // One-element array so the anonymous listener can write the body back to the test.
        String[] detail = new String[1];
        HttpUtils.getQueryDetail(mApp, "5001", new OnNetResponseListener() {
            @Override
            public void onNetDataResponse(JSONObject json, String body) {
                detail[0] = body;
            }
        });
        StandIn.await(() -> detail[0] != null);
        // The same extras that SaveFragmentTest asserts the saved-queries list sends when a row is
        // opened.
        Intent open = new Intent(mApp, SelectConfigurationTableActivity.class).putExtra("data", detail[0])
                .putExtra("query_name", "RHEL 8 on PowerMax").putExtra("confif_type_id", 11).putExtra("navigation", 0);
        // The selection screen starts the configuration screen; the intent it starts is used to
        // build that screen here.
        Intent configure = next(Robolectric.buildActivity(SelectConfigurationTableActivity.class, open).setup().get());
        Activity config = Robolectric.buildActivity(ComponentConfigurationActivity.class, configure).setup().get();
        config.findViewById(R.id.cftvGetResult).performClick();
        // The click sends the query and, on records, starts ResultActivity; next waits for that
        // start.
        Intent result = next(config);
        assertTrue(result.getBooleanExtra("has_record", false));
        String text = StandIn.screenText(Robolectric.buildActivity(ResultActivity.class, result).setup().get());
        // The header, then the column titles, then the first record row.
        assertTrue(text, text.startsWith("Results\nStorage: Host Connectivity\nOperating System\nStorage Array\nHBA\n"
                + "Protocol\nMultipath\nNotes\nRed Hat > RHEL > RHEL 8 > 8.6\n"));
        // Counts occurrences as pieces minus one: "a X b X c" splits into 3 pieces, so 2
        // occurrences.
        assertEquals(2, text.split("Red Hat > RHEL > RHEL 8").length - 1);
    }

    /** A result with records but without its columns still lists the records. */
    @Test
    public void recordsWithoutColumnsAreListed() throws Exception {
        Intent result = getResult("5001", 11);
        // The server answer is carried as a JSON string extra; it is edited and put back so the
        // screen gets records with no column list.
        JSONObject response = new JSONObject(result.getStringExtra("get_api_server_response"));
        response.getJSONObject("result").remove("columns");
        result.putExtra("get_api_server_response", response.toString());
        String text = StandIn.screenText(Robolectric.buildActivity(ResultActivity.class, result).setup().get());
        assertTrue(text, text.contains("\nRed Hat > RHEL > RHEL 8 > 8.6\n"));
    }

    /** Get Result on the configuration screen of a query: the intent of the screen that follows (null: none). */
    private Intent getResult(String queryId, int configId) {
        // Built directly with empty component and attribute lists, so only the query id and table
        // id decide the server's answer.
        Intent intent = new Intent(mApp, ComponentConfigurationActivity.class).putExtra("queryId", queryId)
                .putExtra("configure_id", configId).putExtra("name", "Storage: Host Connectivity")
                .putParcelableArrayListExtra("data", new ArrayList<ComponentConfiguredData>())
                .putParcelableArrayListExtra("attrdata", new ArrayList<AttributesData>());
        ComponentConfigurationActivity config = Robolectric.buildActivity(ComponentConfigurationActivity.class, intent)
                .setup().get();
        // Remembered so the await can spot a new dialog by identity; a dialog left over from an
        // earlier call in the same test would otherwise end the wait at once.
        Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        config.getResult();
        // Ends on whichever comes first. When the answer is shown as a dialog, no activity was
        // started and the method returns null.
        StandIn.await(() -> shadowOf(config).peekNextStartedActivity() != null
                || ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(config).getNextStartedActivity();
    }

    private ResultActivity results(String queryId) {
        return Robolectric.buildActivity(ResultActivity.class, getResult(queryId, 11)).setup().get();
    }

    /** Rules: records -> the table; a message -> the query dialog; none -> the analysis is fetched and shown. */
    @Test
    public void recordsMessageOrAnalysis() {
        assertTrue(getResult("5001", 11).getBooleanExtra("has_record", false));

        // Table 99 yields the message dialog and no result screen.
        assertNull(getResult("5001", 99));
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString(), message.getText().toString().contains("table 99 of the query"));

        // Query 5002 has no records; the intent still opens ResultActivity, but with has_record
        // false.
        Intent none = getResult("5002", 11);
        assertFalse(none.getBooleanExtra("has_record", true));
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, none).setup().get();
        // The analysis is fetched after the screen opens, so the test waits for its last section
        // before reading the text.
        StandIn.await(() -> StandIn.screenText(screen).contains("Message:"));
        String text = StandIn.screenText(screen);
        // (?s) lets .* cross line breaks, so each section may span several lines.
        assertTrue(text, text.matches("(?s)Results\nStorage: Host Connectivity\nNo support record matches this query.\n"
                + "Filters:\nOperating System = .*\nReason:\n.*Storage Array = Dell EMC > Unity XT.*\n"
                + "Suggestion:\nChange Storage Array.*\nMessage:\nNo records found for the query 'ESXi 8 on Unity XT'.*"));
    }

    /** The analysis arrives after the user left the screen (its state saved); it shows on return. */
    @Test
    public void analysisArrivingAfterTheScreenWasLeft() {
        // State is saved right after create, before the analysis has arrived.
        ActivityController<ResultActivity> c = Robolectric.buildActivity(ResultActivity.class, getResult("5002", 11))
                .create().saveInstanceState(new Bundle()); // the screen went to the background at once
        // The fragment must still be added even though state was already saved.
        StandIn.await(() -> c.get().getSupportFragmentManager().findFragmentByTag("ResultFragment") != null);
        // Only now is the screen brought to the foreground; the analysis must then be visible.
        c.start().resume().visible();
        StandIn.await(() -> StandIn.screenText(c.get()).contains("Message:"));
    }

    /** The PDF icon opens the downloaded result in the viewer; the mail icon attaches it to a mail. */
    @Test
    public void pdfOpensInTheViewerAndMailAttachesIt() throws Exception {
        // Viewer installed and enabled, so the tap goes straight to it instead of to the install
        // prompt.
        installViewer(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
        ResultActivity screen = results("5001");
        screen.findViewById(R.id.pdf_generate).performClick();
        Intent view = next(screen);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(VIEWER, view.getPackage());
        assertEquals("application/pdf", view.getType());
        // The file is named after the query, with each space turned into an underscore in this
        // case, and is served under the provider's pdf path.
        assertEquals("content://com.emc.mobileapps.elabnavigator.provider/pdf/RHEL_8_on_PowerMax.pdf",
                view.getData().toString());
        byte[] pdf = Files.readAllBytes(new File(mApp.getFilesDir(), "pdf/RHEL_8_on_PowerMax.pdf").toPath());
        // The first four bytes are the PDF signature, so the downloaded content is a PDF and not
        // an error page.
        assertEquals("%PDF", new String(pdf, 0, 4));

        screen.findViewById(R.id.mail).performClick();
        // The started intent wraps the send intent in EXTRA_INTENT, as a chooser does.
        Intent mail = next(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(view.getData(), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        // The subject is the result name, a dash, then a date written as month word, day and
        // four-digit year.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).matches("Storage: Host Connectivity - \\w+ \\d+, \\d{4}"));

        // A second tap starts the viewer again; the assertNull below checks it caused exactly one
        // start.
        screen.findViewById(R.id.pdf_generate).performClick();
        assertEquals(VIEWER, next(screen).getPackage());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** The mail helper attaches the file when asked to. */
    @Test
    public void mailClientAttachesTheFileWhenAsked() {
        // A bare Activity is enough to host the mail helper.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The final true asks for the file to be attached as EXTRA_STREAM.
        Util.openDefaultMailClient(screen, new String[]{}, "Result", "Body", "Mail", true, 1001,
                new File(mApp.getFilesDir(), "pdf/result.pdf"));
        // Read at once, without a wait: the helper starts the chooser synchronously.
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.emc.mobileapps.elabnavigator.provider/pdf/result.pdf",
                String.valueOf(mail.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    /** Rules: a download that gets no response (server unreachable) or a 500 shows the download error, once. */
    @Test
    public void downloadFailuresShowTheError() throws Exception {
        // The viewer is present, so any dialog seen must come from the download failing.
        installViewer(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
        ResultActivity screen = results("5001");
        // With no response, both the mail icon and the PDF icon show the same error.
        StandIn.unreachable(() -> {
            downloadError(screen, R.id.mail);
            downloadError(screen, R.id.pdf_generate);
        });
        StandIn.failing(500, () -> downloadError(screen, R.id.pdf_generate));
        // None of the failures started a viewer or a mail app.
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.onBackPressed(); // no loading dialog is left to hold the screen
        assertTrue(screen.isFinishing());
    }

    /**
     * StandIn.alertAfter runs the click and returns the message of the alert left showing.
     */
    private static void downloadError(ResultActivity screen, int icon) {
        assertEquals("Error in downloading PDF, please try after sometime.",
                StandIn.alertAfter(() -> screen.findViewById(icon).performClick()));
    }

    /** Rules: viewer missing or disabled -> the install prompt; 401 -> renewal, then the viewer; 404 -> error. */
    @Test
    public void viewerMissingOrDisabledAndDownloadErrors() throws Exception {
        // No viewer is installed in this test, so the first tap shows the install prompt.
        ResultActivity screen = results("5001");
        screen.findViewById(R.id.pdf_generate).performClick();
        TextView prompt = ShadowDialog.getLatestDialog().findViewById(R.id.body_content);
        assertEquals(mApp.getString(R.string.install_google_drive), prompt.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // A viewer the user disabled is treated as missing, so the prompt shows again and nothing
        // starts.
        installViewer(PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER);
        screen.findViewById(R.id.pdf_generate).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        ShadowDialog.getLatestDialog().dismiss();

        installViewer(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        // With the token expired, the download first gets 401; it must renew the token and then
        // open the viewer.
        StandIn.server().expireAccessTokens();
        String expired = ElabApplication.getElabSharedPreferences().getSavedDiasToken();
        screen.findViewById(R.id.pdf_generate).performClick();
        assertEquals(VIEWER, next(screen).getPackage());
        // A changed saved token shows that the renewal actually ran.
        assertNotEquals(expired, ElabApplication.getElabSharedPreferences().getSavedDiasToken());

        String[] id = new String[1];
        // A fresh query is created so that deleting it leaves queries 5001 and 5002 intact.
        HttpUtils.addNewQuery(mApp, "{\"queryName\":\"Deleted soon\",\"configTypeId\":11}", new OnNetResponseListener() {
            @Override
            public void onNetDataResponse(JSONObject json, String body) {
                id[0] = json.optString("queryId");
            }
        });
        StandIn.await(() -> id[0] != null);
        // The result screen is opened while the query still exists.
        ResultActivity gone = results(id[0]);
        HttpUtils.delQuery(mApp, id[0], new OnNetResponseListener() {
            @Override
            public void onNetDataResponse(JSONObject json, String body) {
                // The same array is reset to null to signal that the delete finished.
                id[0] = null;
            }
        });
        StandIn.await(() -> id[0] == null);
        // The query is gone, so the download fails (404) and shows the download error.
        gone.findViewById(R.id.pdf_generate).performClick();
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        TextView error = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals("Error in downloading PDF, please try after sometime.", error.getText().toString());
    }
}
