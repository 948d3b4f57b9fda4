package com.emc.mobileapps.elabnavigator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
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
import android.net.Uri;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.core.content.FileProvider;

import com.emc.mobileapps.elabnavigator.ElabApplication;
import com.emc.mobileapps.elabnavigator.R;
import com.emc.mobileapps.elabnavigator.StandIn;
import com.emc.mobileapps.elabnavigator.model.AttributesData;
import com.emc.mobileapps.elabnavigator.model.ComponentConfiguredData;
import com.emc.mobileapps.elabnavigator.model.PostPutCustomerQuery;
import com.emc.mobileapps.elabnavigator.net.HttpUtils;
import com.emc.mobileapps.elabnavigator.net.interfaces.OnNetResponseListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/** J12 get results (records, message, analysis) and J13 the result PDF (viewer, install prompt, mail, errors). */
@RunWith(RobolectricTestRunner.class)
public class ResultTest {
    private static final String VIEWER = "com.google.android.apps.docs";
    private Context mApp;

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        StandIn.signedIn("jdoe");
        mApp = RuntimeEnvironment.getApplication();
        PostPutCustomerQuery.getInstance().clear();
        // FileProvider caches the first test's files dir; every Robolectric test has its own
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** J12: a saved query opened for editing, Get Result: PUT, then the records table. */
    @Test
    public void getResultShowsTheRecords() throws Exception {
        String[] detail = new String[1];
        HttpUtils.getQueryDetail(mApp, "5001", new OnNetResponseListener() {
            @Override
            public void onNetDataResponse(JSONObject json, String body) {
                detail[0] = body;
            }
        });
        StandIn.await(() -> detail[0] != null);
        Intent open = new Intent(mApp, SelectConfigurationTableActivity.class).putExtra("data", detail[0])
                .putExtra("query_name", "RHEL 8 on PowerMax").putExtra("confif_type_id", 11).putExtra("navigation", 0);
        Activity select = Robolectric.buildActivity(SelectConfigurationTableActivity.class, open).setup().get();
        StandIn.await(() -> shadowOf(select).peekNextStartedActivity() != null);
        ComponentConfigurationActivity config = Robolectric.buildActivity(ComponentConfigurationActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        config.findViewById(R.id.cftvGetResult).performClick();
        StandIn.await(() -> shadowOf(config).peekNextStartedActivity() != null);
        Intent result = shadowOf(config).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("has_record", false));
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        String text = StandIn.screenText(screen);
        System.out.println(text);
        assertTrue(text, text.contains("Storage: Host Connectivity"));
        assertTrue(text, text.contains("Red Hat > RHEL > RHEL 8 > 8.6"));
    }

    /** Get Result on the configuration screen of a query: the intent of the screen that follows (null: none). */
    private Intent getResult(String queryId, int configId) {
        Intent intent = new Intent(mApp, ComponentConfigurationActivity.class).putExtra("queryId", queryId)
                .putExtra("configure_id", configId).putExtra("name", "Storage: Host Connectivity")
                .putParcelableArrayListExtra("data", new ArrayList<ComponentConfiguredData>())
                .putParcelableArrayListExtra("attrdata", new ArrayList<AttributesData>());
        ComponentConfigurationActivity config = Robolectric.buildActivity(ComponentConfigurationActivity.class, intent)
                .setup().get();
        Dialog before = ShadowDialog.getLatestDialog();
        config.getResult();
        StandIn.await(() -> shadowOf(config).peekNextStartedActivity() != null
                || (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != before));
        return shadowOf(config).getNextStartedActivity();
    }

    /** J12 rules: records -> the table; a message -> the query dialog; none -> the analysis. */
    @Test
    public void recordsMessageOrAnalysis() {
        assertTrue(getResult("5001", 11).getBooleanExtra("has_record", false));

        assertEquals(null, getResult("5001", 99));
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString(), message.getText().toString().contains("not available"));

        Intent none = getResult("5002", 11);
        assertFalse(none.getBooleanExtra("has_record", true));
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, none).setup().get();
        StandIn.await(() -> StandIn.screenText(screen).contains("Reason:"));
        String text = StandIn.screenText(screen);
        System.out.println(text);
        assertTrue(text, text.contains("No support record matches this query."));
        assertTrue(text, text.contains("Suggestion:\n"));
    }

    /** Installs the viewer app as a device reports it: a launcher activity, enabled or disabled. */
    private void installViewer(int enabledState) {
        ShadowPackageManager pm = shadowOf(mApp.getPackageManager());
        ComponentName launcher = new ComponentName(VIEWER, VIEWER + ".Launcher");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(launcher, filter);
        mApp.getPackageManager().setApplicationEnabledSetting(VIEWER, enabledState, 0);
    }

    private ResultActivity results(String queryId) {
        return Robolectric.buildActivity(ResultActivity.class, getResult(queryId, 11)).setup().get();
    }

    /** J13: the PDF icon opens the downloaded result in the viewer; the mail icon attaches it to a mail. */
    @Test
    public void pdfOpensInTheViewerAndMailAttachesIt() throws Exception {
        installViewer(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
        ResultActivity screen = results("5001");
        screen.findViewById(R.id.pdf_generate).performClick();
        StandIn.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent view = shadowOf(screen).getNextStartedActivity();
        System.out.println(view + " " + view.getData());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(VIEWER, view.getPackage());
        assertEquals("application/pdf", view.getType());
        File file = new File(new File(mApp.getFilesDir(), "pdf"), view.getData().getLastPathSegment());
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(file)) {
            in.read(head);
        }
        assertEquals("%PDF", new String(head));

        screen.findViewById(R.id.mail).performClick();
        StandIn.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println(mail + " " + mail.getExtras());
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(view.getData(), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Storage: Host Connectivity - "));
    }

    /** J13 rules: a missing or disabled viewer -> the install prompt; 404 -> the download error; 401 -> renewal. */
    @Test
    public void viewerMissingOrDisabledAndDownloadErrors() throws Exception {
        ResultActivity screen = results("5001");
        screen.findViewById(R.id.pdf_generate).performClick();
        TextView prompt = ShadowDialog.getLatestDialog().findViewById(R.id.body_content);
        assertEquals(mApp.getString(R.string.install_google_drive), prompt.getText().toString());
        installViewer(PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER);
        ShadowDialog.getLatestDialog().dismiss();
        screen.findViewById(R.id.pdf_generate).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        ShadowDialog.getLatestDialog().dismiss();

        installViewer(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        StandIn.server().expireAccessTokens();
        String expired = ElabApplication.getElabSharedPreferences().getSavedDiasToken();
        screen.findViewById(R.id.pdf_generate).performClick();
        StandIn.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(VIEWER, shadowOf(screen).getNextStartedActivity().getPackage());
        assertNotEquals(expired, ElabApplication.getElabSharedPreferences().getSavedDiasToken());

        String[] id = new String[1];
        HttpUtils.addNewQuery(mApp, "{\"queryName\":\"Deleted soon\",\"configTypeId\":11}", new OnNetResponseListener() {
            @Override
            public void onNetDataResponse(JSONObject json, String body) {
                id[0] = json.optString("queryId");
            }
        });
        StandIn.await(() -> id[0] != null);
        ResultActivity gone = results(id[0]);
        HttpUtils.delQuery(mApp, id[0], new OnNetResponseListener() {
            @Override
            public void onNetDataResponse(JSONObject json, String body) {
                id[0] = null;
            }
        });
        StandIn.await(() -> id[0] == null);
        gone.findViewById(R.id.pdf_generate).performClick();
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        TextView error = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals("Error in downloading PDF, please try after sometime.", error.getText().toString());
    }
}
