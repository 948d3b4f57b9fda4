/*
 * Drives the simple-support-matrices tab of the main screen and the SearchForPDFMatrices screen.
 * The tests navigate the two-level lists, open a file in the viewer, share it by mail, and search
 * with and without a level passed in. They also check the error paths: a rejected file name, a
 * missing viewer, an expired token, a 500 and no response. ResultTest.signIn resets shared state
 * first, and ResultTest.installViewer and VIEWER supply the viewer. Expandable lists are clicked
 * through tap(), which idles the main looper around each click because expansion and fragment
 * changes are posted to it.
 */
package com.emc.mobileapps.elabnavigator.pdfMatrices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.emc.mobileapps.elabnavigator.DiasTokenViewModel;
import com.emc.mobileapps.elabnavigator.ElabApplication;
import com.emc.mobileapps.elabnavigator.R;
import com.emc.mobileapps.elabnavigator.StandIn;
import com.emc.mobileapps.elabnavigator.activity.BaseMainActivity;
import com.emc.mobileapps.elabnavigator.activity.ResultTest;
import com.emc.mobileapps.elabnavigator.activity.SearchForPDFMatrices;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;


/** Browse the simple support matrices, open and share a PDF; search them and open one. */
@RunWith(RobolectricTestRunner.class)
public class SupportMatricesTest {
    /**
     * Set by matricesTab, so each test calls that first.
     */
    private BaseMainActivity mMain;

    @Before
    public void setUp() throws Exception {
        ResultTest.signIn();
    }

    /** The matrices tab; returns its level list. */
    private ExpandableListView matricesTab() {
        // Selecting the tab item adds the level fragment; the await below waits for its tag.
        mMain = Robolectric.buildActivity(BaseMainActivity.class).setup().get();
        ((BottomNavigationView) mMain.findViewById(R.id.bottom_navigation))
                .setSelectedItemId(R.id.bottom_navigation_item_simplematrices);
        StandIn.await(() -> mMain.getSupportFragmentManager().findFragmentByTag("parent_level_fragment") != null);
        return mMain.findViewById(R.id.parent_level_list);
    }

    /** Expands a group and taps its child (flat position = group + 1 + child for the first expanded group). */
    private static void tap(ExpandableListView list, int position) {
        // Idles first so the expanded rows are laid out and getChildAt(position) returns the right
        // row. getChildAt counts attached rows, so this only holds while the list is scrolled to
        // the top.
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        // Idles again so the work posted by the click, such as a fragment change or a download,
        // runs before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for an activity start, then consumes it.
     */
    private static Intent next(Activity activity) {
        StandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Level1 > level2 opens the files of PowerMax; a file opens in the viewer, share mails it, search. */
    @Test
    public void browseOpenShareAndSearch() throws Exception {
        ResultTest.installViewer(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
        ExpandableListView levels = matricesTab();
        assertTrue(StandIn.screenText(mMain).startsWith("Simple Support Matrices\nStorage\nNetworking\nData Protection\n"));
        levels.expandGroup(0);
        // From the group list, the search icon passes only the parent selection, here the first
        // group.
        mMain.search.performClick();
        assertEquals("Storage", next(mMain).getStringExtra("PARENTFRAGMENTSELECTION"));
        // With group 0 expanded, flat position 2 is its second child (0 header, 1 first child, 2
        // second child).
        tap(levels, 2);
        assertEquals("PowerStore", mMain.mToolbar.getTitle());
        mMain.onSupportNavigateUp(); // the back arrow
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Simple Support Matrices", mMain.mToolbar.getTitle());
        // The up navigation recreated the group list, so it is looked up and expanded again.
        levels = mMain.findViewById(R.id.parent_level_list);
        levels.expandGroup(0);
        tap(levels, 1);
        assertEquals("PowerMax", mMain.mToolbar.getTitle());
        assertTrue((mMain.getSupportActionBar().getDisplayOptions() & 4) != 0); // DISPLAY_HOME_AS_UP
        ExpandableListView files = mMain.findViewById(R.id.expandableListView);
        // In the file list, expanding group 1 while group 0 stays collapsed puts group 1's first
        // file at flat position 2.
        files.expandGroup(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StandIn.screenText(mMain), StandIn.screenText(mMain).startsWith("PowerMax\nHost Connectivity\nReplication\nPowerMax_SRDF.pdf\n"));

        tap(files, 2);
        Intent view = next(mMain);
        assertEquals(ResultTest.VIEWER, view.getPackage());
        assertTrue(view.getData().toString().endsWith("/pdf/PowerMax_SRDF.pdf"));

        shadowOf(Looper.getMainLooper()).idle();
        // The share icon sits in the same row as the file just opened.
        files.getChildAt(2).findViewById(R.id.sub_child_share).performClick();
        Intent mail = next(mMain).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("PowerMax_SRDF.pdf", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(view.getData(), mail.getParcelableExtra(Intent.EXTRA_STREAM));

        // From inside a level, the search passes both the parent and the child selection.
        mMain.search.performClick();
        Intent search = next(mMain);
        assertEquals(SearchForPDFMatrices.class.getName(), search.getComponent().getClassName());
        assertEquals("Storage", search.getStringExtra("PARENT_SELECTED_ITEM"));
        assertEquals("PowerMax", search.getStringExtra("CHILD_SELECTED_ITEM"));
    }

    /** Rules: a name ElabUtils.fileNameValidated rejects -> "File not found"; no viewer -> install prompt. */
    @Test
    public void rejectedFileNameOrMissingViewer() {
        ExpandableListView levels = matricesTab();
        // With group 1 expanded, flat position 3 is its second child (0 and 1 are headers, 2 is
        // its first child).
        levels.expandGroup(1);
        tap(levels, 3);
        ExpandableListView files = mMain.findViewById(R.id.expandableListView);
        files.expandGroup(0);
        // No viewer is installed yet, so the tap on this file shows the install prompt.
        tap(files, 1);
        TextView prompt = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.body_content);
        assertEquals(mMain.getString(R.string.install_google_drive), prompt.getText().toString());

        ResultTest.installViewer(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
        // With the viewer present, the next file's name is refused and the user sees "File not
        // found".
        tap(files, 2);
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals("File not found", message.getText().toString());
        assertNull(shadowOf(mMain).getNextStartedActivity());
    }

    /** Taps the file: the download error is the only dialog left showing. */
    private static void failedDownload(ExpandableListView files) {
        assertEquals("Error in downloading PDF, please try after sometime.", StandIn.alertAfter(() -> tap(files, 1)));
    }

    /** An expired token is renewed once and the file opens; a 500 or no answer -> the download error. */
    @Test
    public void downloadRenewsOnceAndReportsFailures() throws Exception {
        ResultTest.installViewer(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
        ExpandableListView levels = matricesTab();
        levels.expandGroup(0);
        tap(levels, 1);
        ExpandableListView files = mMain.findViewById(R.id.expandableListView);
        files.expandGroup(0);
        StandIn.server().expireAccessTokens();
        tap(files, 1);
        assertEquals(ResultTest.VIEWER, next(mMain).getPackage());
        // The token was renewed and the file opened; no renew-token observer is left behind.
        assertFalse(new ViewModelProvider(mMain).get(DiasTokenViewModel.class).getRenewToken().hasObservers());

        // A 500 and an unreachable server end in the same download error.
        StandIn.failing(500, () -> failedDownload(files));
        StandIn.unreachable(() -> failedDownload(files));
        assertNull(shadowOf(mMain).getNextStartedActivity());
    }

    private static SearchForPDFMatrices search(Intent extras, String text) {
        // putExtras carries whichever level keys an entry point sets; an empty Intent means a
        // search across all matrices.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchForPDFMatrices.class).putExtras(extras);
        SearchForPDFMatrices screen = Robolectric.buildActivity(SearchForPDFMatrices.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.edt_search_pdf_matrices)).setText(text);
        // Setting the text starts the search; the test waits until the results container is
        // visible.
        StandIn.await(() -> screen.findViewById(R.id.rl_search_listview_pdf_matrices).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static String found(SearchForPDFMatrices screen) {
        // Returns the count line, then the rows. The greedy (?s).* strips everything through the
        // last "Results\n" on screen, leaving only the listed rows.
        return ((TextView) screen.findViewById(R.id.text_result_number_pdf_matrices)).getText() + "\n"
                + StandIn.screenText(screen).replaceAll("(?s).*Results\n", "");
    }

    /** Two letters or more search all matrices; a result opens in the viewer. */
    @Test
    public void searchAllAndOpen() {
        ResultTest.installViewer(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
        SearchForPDFMatrices screen = search(new Intent(), "support");
        // "support" matches four files across all matrices, each shown with its level.
        assertEquals("4 Results\nBrocade_FOS_Support.pdf (Brocade)\nCisco_MDS_Support.pdf (Cisco)\n"
                + "Cisco_MDS_Support.xlsx (Cisco)\nNetWorker_Client_Support.pdf (NetWorker)\n", found(screen));
        ListView list = screen.findViewById(R.id.recycler_view_search_pdf_matrices);
        // Row 1 is the second result, so the viewer gets that file.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent view = next(screen);
        assertEquals(ResultTest.VIEWER, view.getPackage());
        assertTrue(view.getData().toString().endsWith("/pdf/Cisco_MDS_Support.pdf"));
    }

    /** Rules: the level each entry point passes narrows the search; nothing found -> the no-results view. */
    @Test
    public void searchPerEntryPoint() {
        // substring(0, 10) keeps only the count line: "3 Results\n" is 10 characters for a
        // one-digit count.
        assertEquals("3 Results\n", found(search(new Intent().putExtra("PARENTFRAGMENTSELECTION", "Networking"),
                "support")).substring(0, 10));
        // Passing a child as well as the parent narrows the same search from 3 results to 2.
        assertEquals("2 Results\n", found(search(new Intent().putExtra("PARENT_SELECTED_ITEM", "Networking")
                .putExtra("CHILD_SELECTED_ITEM", "Cisco"), "support")).substring(0, 10));
        // A match that exists only in another group yields 0 results and the no-results view.
        SearchForPDFMatrices none = search(new Intent().putExtra("PARENTFRAGMENTSELECTION", "Storage"), "cisco");
        assertEquals("0 Results\n", found(none));
        assertEquals(View.VISIBLE, none.findViewById(R.id.rl_no_search_results_pdf_matrices).getVisibility());
    }

    /** Rules: only the latest text's answer is listed; a file listed in two groups shows once, and the rows
     *  after it open their own files. */
    @Test
    public void latestSearchAndFilesListedTwice() {
        ResultTest.installViewer(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
        SearchForPDFMatrices typed = Robolectric.buildActivity(SearchForPDFMatrices.class).setup().get();
        EditText text = typed.findViewById(R.id.edt_search_pdf_matrices);
        // The answer for "ne" is still pending when the text becomes "net"; only the answer for
        // "net" may end up listed.
        text.setText("ne");
        text.append("t"); // typed on before the answer for "ne" came
        StandIn.await(() -> found(typed).startsWith("1 Results"));
        assertEquals("1 Results\nNetWorker_Client_Support.pdf (NetWorker)\n", found(typed));

        // One file is listed in two groups here; it must show once.
        SearchForPDFMatrices screen = search(new Intent().putExtra("PARENTFRAGMENTSELECTION", "Data Protection"), "pdf");
        assertTrue(found(screen), found(screen).endsWith("\nDD_Boost_Protocols.pdf (PowerProtect DD)\nNetWorker_Client_Support.pdf (NetWorker)\n"));
        ListView list = screen.findViewById(R.id.recycler_view_search_pdf_matrices);
        // Row 2, after the file listed twice, must open its own file, not the file of a
        // neighbouring row.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertTrue(next(screen).getData().toString().endsWith("/pdf/NetWorker_Client_Support.pdf"));
    }

    /** A search with an expired token renews it once and shows the results, with no dialog left. */
    @Test
    public void searchRenewsAnExpiredToken() throws Exception {
        // Saved before the expiry, so the await can tell that a new token was stored.
        String token = ElabApplication.getElabSharedPreferences().getSavedDiasToken();
        StandIn.server().expireAccessTokens();
        SearchForPDFMatrices screen = search(new Intent(), "net");
        StandIn.await(() -> found(screen).startsWith("1 Results")
                && !token.equals(ElabApplication.getElabSharedPreferences().getSavedDiasToken()));
        // Every dialog shown during the renewal has been closed.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** Rules: with no response (server unreachable) or a 500 the download shows its error; a failed search a toast. */
    @Test
    public void failuresTellTheUser() throws Exception {
        ResultTest.installViewer(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
        SearchForPDFMatrices screen = search(new Intent(), "support");
        ListView list = screen.findViewById(R.id.recycler_view_search_pdf_matrices);
        // The list stays on screen while the download fails.
        StandIn.failing(500, () -> downloadError(list));
        StandIn.unreachable(() -> {
            // With no response, the download fails; appending a letter then starts a new search,
            // which fails too and is reported by a toast, not a dialog.
            downloadError(list);
            ((EditText) screen.findViewById(R.id.edt_search_pdf_matrices)).append("s");
            StandIn.await(() -> ShadowToast.shownToastCount() > 0);
            assertEquals(screen.getString(R.string.null_response), ShadowToast.getTextOfLatestToast());
        });
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * Taps row 1 and expects the download error as the alert left showing.
     */
    private static void downloadError(ListView list) {
        assertEquals("Error in downloading PDF, please try after sometime.",
                StandIn.alertAfter(() -> list.performItemClick(list.getChildAt(1), 1, 1)));
    }
}
