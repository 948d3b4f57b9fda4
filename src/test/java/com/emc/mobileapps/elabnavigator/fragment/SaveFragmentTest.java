/*
 * Exercises the saved-queries list on BaseMainActivity. It covers listing and opening a query,
 * case-insensitive search, the edit, share and delete row actions, failures (no network, 503, 404
 * and 401 answers) and the return to the screen after a stop. setUp opens the main screen for a
 * signed-in user and waits until a known query is listed, so every test starts with loaded rows.
 * Rows are found through row(), which lays the RecyclerView out by hand. Reloads are triggered by
 * clicking the saved-query item in the bottom navigation.
 */
package com.emc.mobileapps.elabnavigator.fragment;

import static com.emc.mobileapps.elabnavigator.activity.BaseMainActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.adobe.mobile.Config;
import com.emc.mobileapps.elabnavigator.DiasTokenViewModel;
import com.emc.mobileapps.elabnavigator.ElabApplication;
import com.emc.mobileapps.elabnavigator.ElabUtils;
import com.emc.mobileapps.elabnavigator.R;
import com.emc.mobileapps.elabnavigator.StandIn;
import com.emc.mobileapps.elabnavigator.activity.BaseMainActivity;
import com.emc.mobileapps.elabnavigator.activity.BaseMainActivityTest;
import com.emc.mobileapps.elabnavigator.activity.SelectConfigurationTableActivity;
import com.emc.mobileapps.elabnavigator.model.PostPutCustomerQuery;
import com.emc.mobileapps.elabnavigator.net.HttpUtils;
import com.emc.mobileapps.elabnavigator.net.interfaces.OnNetResponseListener;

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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SaveFragmentTest {
    /**
     * Kept so comeBackAWeekLater can drive pause, stop and restart on the same screen.
     */
    private ActivityController<BaseMainActivity> mController;
    private BaseMainActivity mMain;
    /**
     * Read only after setUp has seen a row, so the list view exists.
     */
    private RecyclerView mList;

    @Before
    public void setUp() throws IOException {
        StandIn.server();
        mController = Robolectric.buildActivity(BaseMainActivity.class, BaseMainActivityTest.mainIntent("jdoe")).setup();
        mMain = mController.get();
        StandIn.await(() -> row("RHEL 8 on PowerMax") != null);
        mList = mMain.findViewById(R.id.listview);
    }

    /** The row that shows this query name, after a layout pass (the paused looper runs no frame for it). */
    private View row(String name) {
        // Looked up on each call and null while the list is not inflated, so row() can be polled
        // from StandIn.await.
        RecyclerView list = mMain.findViewById(R.id.listview);
        if (list == null) {
            return null;
        }
        // A fixed 480 by 2000 pixel layout attaches the rows. Only rows laid out within that
        // height are searched, so a query far down the list reads as absent.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Exact, case-sensitive match on the shown name.
            if (((TextView) row.findViewById(R.id.tv_query_name)).getText().toString().equals(name)) {
                return row;
            }
        }
        return null;
    }

    /**
     * Header text of the form "Saved Queries (n)".
     */
    private String title() {
        return ((TextView) mMain.findViewById(R.id.tvSavedQueries)).getText().toString();
    }

    /**
     * Waits for an activity start, then consumes it.
     */
    private Intent opened() {
        StandIn.await(() -> shadowOf(mMain).peekNextStartedActivity() != null);
        return shadowOf(mMain).getNextStartedActivity();
    }

    @Test
    public void listsTheUsersQueriesAndOpensOne() {
        // The header count equals the number of rows in the adapter.
        assertEquals("Saved Queries (" + mList.getAdapter().getItemCount() + ")", title());
        assertNotNull(row("ESXi 8 on Unity XT"));
        // A query name outside this user's list shows no row.
        assertNull(row("Brocade G620 at 32Gb"));
        click(row("RHEL 8 on PowerMax"));
        Intent open = opened();
        assertEquals(SelectConfigurationTableActivity.class.getName(), open.getComponent().getClassName());
        // The data extra carries the query's full detail JSON, including its id.
        assertTrue(open.getStringExtra("data").contains("\"queryId\":\"5001\""));
        assertEquals("RHEL 8 on PowerMax", open.getStringExtra("query_name"));
        assertEquals(11, open.getIntExtra("confif_type_id", 0));
        assertEquals(0, open.getIntExtra("navigation", -1));
    }

    @Test
    public void searchFiltersByNameIgnoringCaseAndClearingRestores() {
        int all = mList.getAdapter().getItemCount();
        SearchView search = mMain.findViewById(R.id.searchView);
        // Mixed case and submit false: the list filters as the text changes, ignoring case.
        search.setQuery("eSXi 8", false);
        assertNotNull(row("ESXi 8 on Unity XT"));
        assertNull(row("RHEL 8 on PowerMax"));
        assertEquals("Saved Queries (" + mList.getAdapter().getItemCount() + ")", title());
        // When nothing matches, the count drops to 0 and the no-data view takes the list's place.
        search.setQuery("no such query", false);
        assertEquals("Saved Queries (0)", title());
        assertTrue(mMain.findViewById(R.id.cftvNoDataView).isShown());
        // The close button clears the text and restores the full list, its count and its
        // visibility.
        click(search.findViewById(R.id.search_close_btn));
        assertEquals("Saved Queries (" + all + ")", title());
        assertNotNull(row("RHEL 8 on PowerMax"));
        assertTrue(mList.isShown());
    }

    @Test
    public void editOpensTheQueryAndIsTrackedAndShareMailsItsLink() {
        // With debug logging on, the tracking library writes its hits to the log, where ShadowLog
        // can read them.
        Config.setDebugLogging(true);
        click(row("ESXi 8 on Unity XT").findViewById(R.id.ib_query_edit));
        Intent edit = opened();
        assertTrue(edit.getStringExtra("data").contains("\"queryId\":\"5002\""));
        assertEquals("ESXi 8 on Unity XT", edit.getStringExtra("query_name"));
        assertEquals("ESXi 8 on Unity XT", PostPutCustomerQuery.getInstance().queryName);
        // The tracked action appears URL-encoded, so its space is written as %20.
        StandIn.await(() -> ShadowLog.getLogsForTag("ADBMobile").stream().anyMatch(l -> l.msg.contains("Edit%20Query")));

        click(row("RHEL 8 on PowerMax").findViewById(R.id.ib_query_share));
        // Read without a wait: the share starts the chooser synchronously.
        Intent mail = shadowOf(mMain).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertEquals("RHEL 8 on PowerMax", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The link carries the query id, the URL-encoded name and emailFlag=Y.
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("To load the emailed query, click "
                + "the following URL:\n\nhttps://navigator.example/eln/advancedQuery?queryId=5001&queryName=RHEL%208%20on%20PowerMax&emailFlag=Y"));
    }

    @Test
    public void deleteAsksFirstThenRemovesTheQueryOnTheStandIn() {
        // A dedicated query, so deleting it leaves the fixtures used by other tests intact.
        boolean[] saved = {false};
        HttpUtils.addNewQuery(mMain, "{\"queryName\":\"Delete check\",\"configTypeId\":11}", new OnNetResponseListener() {
            @Override
            public void onNetDataResponse(JSONObject json, String response) {
                saved[0] = true;
            }
        });
        StandIn.await(() -> saved[0]);
        // The click reloads the list, which then includes the new query.
        click(mMain.findViewById(R.id.bottom_navigation_item_savedquery));
        StandIn.await(() -> row("Delete check") != null);
        int count = mList.getAdapter().getItemCount();

        click(row("Delete check").findViewById(R.id.ib_query_delete));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to delete this query?",
                ((TextView) ask.findViewById(R.id.content_text)).getText().toString());
        // Cancel must leave the query on the server; the reload below confirms it still lists.
        click(ask.getButton(AlertDialog.BUTTON_NEGATIVE));
        click(mMain.findViewById(R.id.bottom_navigation_item_savedquery));
        // Waits for the loading dialog of the reload to close before reading rows.
        StandIn.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(row("Delete check"));

        click(row("Delete check").findViewById(R.id.ib_query_delete));
        // Confirming sends the delete; the row disappears and the header count drops by one.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        StandIn.await(() -> row("Delete check") == null);
        assertEquals("Successfully Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("Saved Queries (" + (count - 1) + ")", title());
    }

    @Test
    public void aDeleteRefusedIsNoSuccess() throws IOException {
        // An unknown id is refused with 404 and reaches onNetFailResponse.
        assertEquals(404, deleteAnswer("0"));
        StandIn.server().expireAccessTokens();
        // With the token expired, delQuery itself reports 401 to its listener.
        assertEquals(401, deleteAnswer("5001"));
    }

    private int deleteAnswer(String queryId) {
        // -1 means no answer yet; a success is recorded as 200.
        int[] code = {-1};
        HttpUtils.delQuery(mMain, queryId, new OnNetResponseListener() {
            @Override
            public void onNetDataResponse(JSONObject json, String response) {
                code[0] = 200;
            }

            @Override
            public void onNetFailResponse(Context context, String msg, int errorCode) {
                code[0] = errorCode;
            }
        });
        StandIn.await(() -> code[0] != -1);
        return code[0];
    }

    @Test
    public void aListAnsweredWithAGatewayPageSaysItFailed() throws IOException {
        // The 503 answer is shown as a toast with its code, and the loading dialog is dismissed.
        StandIn.failing(503, () -> {
            click(mMain.findViewById(R.id.bottom_navigation_item_savedquery));
            StandIn.await(() -> "Request failed (503)".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFailedLoadSaysSoAndTheNextLoadWorks() {
        // The current network info is kept so it can be restored; null makes the device look
        // offline.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        click(mMain.findViewById(R.id.bottom_navigation_item_savedquery));
        // The offline check runs before any request, so the toast is already there without a wait.
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
        // The load is still reported to analytics, as a failure with status 400.
        assertTrue(ShadowLog.getLogsForTag("DellLytics").stream().anyMatch(l -> l.msg.contains(
                "\"eventId\":100181820,\"action\":\"load\",\"viewName\":\"load_view\"") && l.msg.contains("\"statusCode\":400")));
        // The rows loaded earlier stay on screen.
        assertNotNull(row("RHEL 8 on PowerMax"));

        shadowOf(cm).setActiveNetworkInfo(network);
        // Clearing the log makes the await below see only the new load's success.
        ShadowLog.clear();
        click(mMain.findViewById(R.id.bottom_navigation_item_savedquery));
        StandIn.await(() -> ShadowLog.getLogsForTag("DellLytics").stream().anyMatch(l -> l.msg.contains("Load Success")));
        assertNotNull(row("RHEL 8 on PowerMax"));
    }

    /** Stops the screen, then a week later (the feedback prompt is due) the user comes back to it. */
    private void comeBackAWeekLater() {
        // The screen is stopped, as when the user leaves it.
        mController.pause().stop();
        // The access date is moved 8 days ahead (8 × 86,400,000 ms), more than a week, so the
        // feedback prompt is due on return.
        ElabApplication.getElabSharedPreferences().saveAppAccessDate(ElabUtils.getDate(new Date(System.currentTimeMillis() + 8 * 86400000L)));
        mController.restart().start().resume();
        // Returns only once no dialog is showing.
        StandIn.await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void comingBackListsTheQueriesAndRepeatsNoRequest() {
        click(row("RHEL 8 on PowerMax"));
        opened();
        comeBackAWeekLater();
        // Returning starts no activity, so the earlier open of a row is not repeated.
        assertNull(shadowOf(mMain).getNextStartedActivity());

        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Offline, the delete fails with "No Internet" before reaching the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(row("ESXi 8 on Unity XT").findViewById(R.id.ib_query_delete));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);
        comeBackAWeekLater();
        // After a later return the row is still listed, so the failed delete was not retried.
        assertNotNull(row("ESXi 8 on Unity XT"));
    }

    @Test
    public void expiredTokenIsRenewedAndNoObserverKept() throws IOException {
        // The list load hits 401 and has to renew the token before it succeeds.
        StandIn.server().expireAccessTokens();
        ShadowLog.clear();
        click(mMain.findViewById(R.id.bottom_navigation_item_savedquery));
        StandIn.await(() -> ShadowLog.getLogsForTag("DellLytics").stream().anyMatch(l -> l.msg.contains("Load Success")));
        // After the renewal no observer stays on the renew-token LiveData, so a later renewal
        // cannot trigger this load again.
        assertFalse(new ViewModelProvider(mMain).get(DiasTokenViewModel.class).getRenewToken().hasObservers());
    }
}
