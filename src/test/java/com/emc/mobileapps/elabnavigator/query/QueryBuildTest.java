/*
 * Drives the query-building screens end to end under Robolectric: choosing a configuration table,
 * filling mandatory and optional components through the vendor picker and the attribute screen,
 * searching, and saving or reopening a query. Each test launches real activities, clicks their
 * views, and checks three things: the rendered text, the JSON generated by the
 * PostPutCustomerQuery singleton, and VendorConfigurationActivity.componentHashmap. Child screens
 * are not finished into their caller automatically. open records the started intent in mRequest,
 * and done hands the finished screen's result back to the component screen, so the two must be
 * called in pairs. The singleton and the static map are shared across screens and are reset before
 * every test.
 */
package com.emc.mobileapps.elabnavigator.query;

import static android.app.Activity.RESULT_OK;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.emc.mobileapps.elabnavigator.DiasTokenViewModel;
import com.emc.mobileapps.elabnavigator.R;
import com.emc.mobileapps.elabnavigator.StandIn;
import com.emc.mobileapps.elabnavigator.activity.AttributeConfigurationActivity;
import com.emc.mobileapps.elabnavigator.activity.ComponentConfigurationActivity;
import com.emc.mobileapps.elabnavigator.activity.SaveQueryActivity;
import com.emc.mobileapps.elabnavigator.activity.SearchActivity;
import com.emc.mobileapps.elabnavigator.activity.SelectConfigurationTableActivity;
import com.emc.mobileapps.elabnavigator.activity.VendorConfigurationActivity;
import com.emc.mobileapps.elabnavigator.model.AttributesData;
import com.emc.mobileapps.elabnavigator.model.ComponentConfiguredData;
import com.emc.mobileapps.elabnavigator.model.PostPutCustomerQuery;
import com.emc.mobileapps.elabnavigator.net.HttpUtils;
import com.emc.mobileapps.elabnavigator.net.interfaces.OnNetResponseListener;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Choose a table, configure, pick components and attributes, search, save; and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class QueryBuildTest {
    /**
     * Resource id of the component screen's list of required rows; open, attribute and clear take
     * it or OPTIONAL to pick which list a row position refers to.
     */
    static final int MANDATORY = R.id.component_recylerview;
    /**
     * Resource id of the list of optional rows; lay lays out this list and MANDATORY so that their
     * rows are bound before any text is read.
     */
    static final int OPTIONAL = R.id.component_recylerview2;
    /**
     * Intent of the most recent screen started for a result by open; done passes it back so the
     * result matches its request, and each new open overwrites it.
     */
    private Intent mRequest;

    @Before
    public void setUp() throws Exception {
        // Both the query singleton and the static path map outlive any single activity, so they
        // are emptied here; otherwise selections from one test would show up in the next test's
        // JSON and paths.
        StandIn.server();
        StandIn.signedIn("jdoe");
        PostPutCustomerQuery.getInstance().clear();
        VendorConfigurationActivity.componentHashmap.clear();
    }

    @Test
    public void tablesLegendAndOpening() {
        // The table list starts collapsed to its groups. Clicking row 0 expands the first group,
        // which shifts its tables into positions 1 and 2 and the later groups down.
        SelectConfigurationTableActivity a = Robolectric.buildActivity(SelectConfigurationTableActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.table_recylerview);
        StandIn.await(() -> list.getAdapter().getItemCount() > 0);
        assertTrue(screen(a).endsWith("Storage\nSwitch\nData Protection\n"));
        row(list, 0).performClick();
        row(list, 1).findViewById(R.id.ib_config_info).performClick();
        StandIn.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvObjectsDes) != null);
        TextView legend = ShadowDialog.getLatestDialog().findViewById(R.id.tvObjectsDes);
        assertTrue(legend.getText().toString().contains("Operating System (required); Storage Array (required); HBA (optional)"));
        assertTrue(screen(a).endsWith("Storage\nStorage: Host Connectivity\nStorage: Boot from SAN\nSwitch\nData Protection\n"));
        // After the first expansion the positions are: 0 group, 1 and 2 its tables, 3 second
        // group, 4 third group. Clicking 4 expands the third group, and its first child now at
        // position 5 is expanded in turn, which gives the two nested tables asserted next.
        row(list, 4).performClick();
        row(list, 5).performClick();
        assertTrue(screen(a).endsWith("Data Protection\nBackup\nBackup: Backup Application Server\nBackup: Backup Targets\n"));
        // Row 1 is a table rather than a group, so clicking it starts the component screen instead
        // of expanding anything.
        row(list, 1).performClick();
        StandIn.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        ComponentConfigurationActivity c = start(ComponentConfigurationActivity.class, shadowOf(a).getNextStartedActivity());
        assertTrue(screen(c).startsWith("Storage: Host Connectivity\nMandatory\nStorage Array\n"));
    }

    @Test
    public void savedQueryReopensWithItsPaths() throws Exception {
        // The server's stored detail of query 5001 is fed back through the table screen, so the
        // paths shown here and the regenerated filters must both match what was saved.
        ComponentConfigurationActivity c = reopen("5001", "RHEL 8 on PowerMax");
        assertTrue(screen(c).contains("Storage Array\nDell EMC > PowerMax\nOperating System\n"
                + "Red Hat > RHEL > RHEL 8\nProtocol\n[FC]\n"));
        assertEquals("RHEL 8 on PowerMax", PostPutCustomerQuery.getInstance().queryName);
        // Comparing flattened filters instead of raw JSON ignores key order and extra fields, so
        // only the type ids, record types, vendors, object ids and attribute values must agree.
        assertEquals(filters(new JSONObject(detail("5001"))), filters(new JSONObject(PostPutCustomerQuery.generateJsonData())));
    }

    @Test
    public void listsSelectionsClearAndSaveIcon() throws Exception {
        ComponentConfigurationActivity c = table();
        View save = c.findViewById(R.id.save);
        assertTrue(screen(c).contains("Mandatory\nStorage Array\nOperating System\nProtocol\nOptional\nHBA\nMultipath\n"));
        // With nothing selected there is nothing to save, so the save icon stays hidden until the
        // first selection.
        assertFalse(save.isShown());
        attribute(c, OPTIONAL, 1, 0);
        assertTrue(screen(c).contains("Multipath\nPowerPath\n"));
        assertTrue(save.isShown());
        // One optional value is selected, but the required rows are still empty, so Get Result
        // stays disabled even though saving is already allowed.
        assertFalse(c.findViewById(R.id.cftvGetResult).isEnabled());
        clear(c, OPTIONAL, 1);
        assertFalse(screen(c).contains("PowerPath"));
        // Clearing the only selected attribute leaves an empty attributeFilters array, and the
        // save icon hides again.
        assertEquals("[]", new JSONObject(PostPutCustomerQuery.generateJsonData()).get("attributeFilters").toString());
        assertFalse(save.isShown());
    }

    @Test
    public void getResultNeedsEveryMandatoryComponentAndAttribute() throws Exception {
        ComponentConfigurationActivity c = reopen("5001", "RHEL 8 on PowerMax");
        View result = c.findViewById(R.id.cftvGetResult);
        assertTrue(result.isEnabled());
        // Row 2 of the mandatory list is the protocol attribute. Clearing it disables Get Result
        // and removes its filter type from the JSON.
        clear(c, MANDATORY, 2);
        assertFalse(result.isEnabled());
        assertFalse(PostPutCustomerQuery.generateJsonData().contains("PROTOCOL"));
        // Filling an optional attribute does not make up for a missing mandatory one.
        attribute(c, OPTIONAL, 1, 0);
        assertFalse(result.isEnabled());
        // Value index 1 of the protocol list fills the mandatory attribute again, and that alone
        // re-enables Get Result.
        attribute(c, MANDATORY, 2, 1);
        assertTrue(result.isEnabled());
        // Clearing the first mandatory component, not an attribute, disables the button again and
        // drops that component's quoted object id from the JSON.
        clear(c, MANDATORY, 0);
        assertFalse(result.isEnabled());
        assertFalse(PostPutCustomerQuery.generateJsonData().contains("\"101\""));
    }

    @Test
    public void getResultWhenOnlyAttributesAreRequired() {
        AttributesData protocol = new AttributesData();
        protocol.attribute_name = "Protocol";
        protocol.is_required = true;
        // The list is wrapped in an ArrayList because the values travel in a Parcelable extra.
        protocol.attribute_values = new ArrayList<>(List.of("FC", "iSCSI"));
        AttributesData multipath = new AttributesData();
        multipath.attribute_name = "Multipath";
        // The empty "data" list gives a table with no components at all, so the required protocol
        // attribute alone decides whether Get Result is enabled; it is shown as position 0 of the
        // mandatory list.
        Intent intent = new Intent().putExtra("name", "Attributes only").putExtra("configure_id", 11)
                .putParcelableArrayListExtra("data", new ArrayList<ComponentConfiguredData>())
                .putParcelableArrayListExtra("attrdata", new ArrayList<>(List.of(protocol, multipath)));
        ComponentConfigurationActivity c = start(ComponentConfigurationActivity.class, intent);
        assertFalse(c.findViewById(R.id.cftvGetResult).isEnabled());
        attribute(c, MANDATORY, 0, 0);
        assertTrue(c.findViewById(R.id.cftvGetResult).isEnabled());
    }

    @Test
    public void savedQueryWithElevenObjectsInAFilterReopens() throws Exception {
        JSONObject query = new JSONObject(detail("5001"));
        JSONArray objects = query.getJSONArray("objectFilters").getJSONObject(0).getJSONArray("objects");
        // Adds ten copies of the first object to the first object filter, so the saved query holds
        // eleven objects in that filter; reopening it must still render the original path.
        for (int k = 0; k < 10; k++) {
            objects.put(objects.get(0));
        }
        // The detail is passed straight to the table screen, the same way reopen passes it but
        // without a query name.
        Intent intent = new Intent().putExtra("data", query.toString()).putExtra("confif_type_id", 11);
        SelectConfigurationTableActivity a = Robolectric.buildActivity(SelectConfigurationTableActivity.class, intent).setup().get();
        StandIn.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertTrue(screen(start(ComponentConfigurationActivity.class, shadowOf(a).getNextStartedActivity()))
                .contains("Red Hat > RHEL > RHEL 8\n"));
    }

    @Test
    public void pickerWritesPathAndChoice() throws Exception {
        VendorConfigurationActivity v = picker().get();
        View arrow = v.findViewById(R.id.right_arrow);
        View finish = v.findViewById(R.id.finish);
        StandIn.await(() -> !tags(v).isEmpty());
        assertEquals("[Cohesity, Dell EMC]", names(v));
        assertFalse(arrow.isEnabled());
        // Three names, so walk presses Next after the first and second only; the arrow click below
        // moves on from the model level to the versions.
        walk(v, "Dell EMC", "PowerProtect DD", "DD9400");
        arrow.performClick();
        StandIn.await(() -> tag(v, "DDOS 8.3") != null);
        // The expected order is plain string order, so "7.10" and "7.13" come before "7.7".
        assertEquals("[DDOS 7.10, DDOS 7.13, DDOS 7.7, DDOS 8.0, DDOS 8.1, DDOS 8.3]", names(v));
        // Finish stays hidden until at least one version is checked.
        assertFalse(finish.isShown());
        walk(v, "DDOS 8.0", "DDOS 7.13");
        assertTrue(finish.isShown());
        finish.performClick();
        assertEquals(RESULT_OK, shadowOf(v).getResultCode());
        // The path stored under the component id "601" lists the versions in the order they were
        // checked (8.0, then 7.13). The flattened JSON below keeps that same order, with object
        // ids 1081 and 1078.
        assertEquals("Dell EMC > PowerProtect DD > DD9400 > DDOS 8.0, DDOS 7.13", VendorConfigurationActivity.componentHashmap.get("601"));
        assertEquals("601:Version:Dell EMC:1081 601:Version:Dell EMC:1078 ", filters(new JSONObject(PostPutCustomerQuery.generateJsonData())));
    }

    /** Each level renews an expired token, loads, and keeps no renewal observer. */
    @Test
    public void everyPickerLevelRenewsAnExpiredTokenAndKeepsNoObserver() throws Exception {
        // Tokens are expired before the picker loads its first level, so even the initial request
        // has to go through renewal.
        StandIn.server().expireAccessTokens();
        VendorConfigurationActivity v = picker().get();
        String[] levels = {"Dell EMC", "PowerProtect DD", "DD9400", "DDOS 8.0"};
        // Levels k = 0, 1 and 2 each end with a fresh expiry and a Next press, so every following
        // load also renews. The version level (k = 3) has no Next to press. After each level the
        // renew-token LiveData must have no observers left.
        for (int k = 0; k < levels.length; k++) {
            walk(v, levels[k]);
            assertFalse(new ViewModelProvider(v).get(DiasTokenViewModel.class).getRenewToken().hasObservers());
            if (k < 3) {
                StandIn.server().expireAccessTokens();
                v.findViewById(R.id.right_arrow).performClick();
            }
        }
    }

    @Test
    public void atMostFiveVersions() throws Exception {
        VendorConfigurationActivity v = picker().get();
        // walk presses Next only after the first three names, so the five versions are all checked
        // on one screen with no limit message yet.
        walk(v, "Dell EMC", "PowerProtect DD", "DD9400", "DDOS 7.10", "DDOS 7.13", "DDOS 7.7", "DDOS 8.0", "DDOS 8.1");
        assertNull(ShadowToast.getTextOfLatestToast());
        walk(v, "DDOS 8.3");
        // A sixth check is undone and a toast explains the limit of five; the path written by
        // Finish lists only the first five versions.
        assertFalse(tag(v, "DDOS 8.3").isChecked());
        assertEquals("You can select a maximum of 5 versions", ShadowToast.getTextOfLatestToast());
        v.findViewById(R.id.finish).performClick();
        assertEquals("Dell EMC > PowerProtect DD > DD9400 > DDOS 7.10, DDOS 7.13, DDOS 7.7, DDOS 8.0, DDOS 8.1",
                VendorConfigurationActivity.componentHashmap.get("601"));
    }

    @Test
    public void backWithDataRestoresOrClears() throws Exception {
        ComponentConfigurationActivity c = reopen("5001", "RHEL 8 on PowerMax");
        String before = PostPutCustomerQuery.generateJsonData();
        // Position 0 of the mandatory list opens the picker for the component already filled by
        // the saved query.
        VendorConfigurationActivity v = open(c, MANDATORY, 0, VendorConfigurationActivity.class);
        walk(v, "PowerStore");
        // Going back with an unsaved change brings up a dialog; for a component that the saved
        // query filled, its neutral button has no text.
        AlertDialog d = back(v);
        assertEquals("", d.getButton(BUTTON_NEUTRAL).getText().toString());
        // Confirming the dialog here leaves the query unchanged, so the regenerated JSON equals
        // the snapshot taken before the picker was opened.
        d.getButton(BUTTON_POSITIVE).performClick();
        done(c, v);
        assertEquals(before, PostPutCustomerQuery.generateJsonData());

        VendorConfigurationActivity hba = open(c, OPTIONAL, 0, VendorConfigurationActivity.class);
        // Fills the first optional component down to one version, then finishes, so its path
        // appears under its heading on the component screen.
        walk(hba, "Broadcom", "Emulex LPe35000", "LPe35002", "14.0");
        hba.findViewById(R.id.finish).performClick();
        done(c, hba);
        String path = "HBA\nBroadcom > Emulex LPe35000 > LPe35002 > 14.0\n";
        assertTrue(screen(c).contains(path));
        VendorConfigurationActivity changed = open(c, OPTIONAL, 0, VendorConfigurationActivity.class);
        // Checks another version and goes back, confirming with the positive button. The next
        // visit still finds the first version checked, which shows the earlier choice was kept.
        walk(changed, "12.8");
        back(changed).getButton(BUTTON_POSITIVE).performClick();
        done(c, changed);
        VendorConfigurationActivity unchanged = open(c, OPTIONAL, 0, VendorConfigurationActivity.class);
        StandIn.await(() -> tag(unchanged, "14.0") != null && tag(unchanged, "14.0").isChecked());
        unchanged.findViewById(R.id.finish).performClick();
        done(c, unchanged);
        assertTrue(screen(c).contains(path));
        VendorConfigurationActivity again = open(c, OPTIONAL, 0, VendorConfigurationActivity.class);
        StandIn.await(() -> tag(again, "14.0") != null);
        // Now the component holds a finished value, and the back dialog labels its positive button
        // "Restore"; the neutral button, tapped next, clears the component instead.
        d = back(again);
        assertEquals("Restore", d.getButton(BUTTON_POSITIVE).getText());
        d.getButton(BUTTON_NEUTRAL).performClick();
        done(c, again);
        assertFalse(screen(c).contains("Emulex"));
        // After clearing, the optional component is gone from the screen and the query JSON is
        // back to exactly the snapshot, so nothing remains of the temporary choice.
        assertEquals(before, PostPutCustomerQuery.generateJsonData());
    }

    @Test
    public void searchSendsThePickerToTheFoundLevel() {
        ActivityController<VendorConfigurationActivity> picker = picker();
        VendorConfigurationActivity v = picker.get();
        StandIn.await(() -> !tags(v).isEmpty());
        // Search opens a separate screen for the same component; it is started by hand because the
        // picker only records the start request.
        v.findViewById(R.id.search).performClick();
        SearchActivity s = start(SearchActivity.class, shadowOf(v).getNextStartedActivity());
        EditText text = s.findViewById(R.id.edt_search);
        ListView list = s.findViewById(R.id.recycler_view_search);
        text.setText("pro");
        StandIn.await(() -> list.getAdapter() != null);
        assertTrue(screen(s).contains("2 Results\nCohesity DataProtect\nDell EMC PowerProtect DD\n"));
        // Tapping result index 1, the second of the two matches, must finish the search screen at
        // once.
        shadowOf(list).performItemClick(1);
        assertTrue(s.isFinishing());
        // The pause and resume cycle is the point at which the test expects the picker to show the
        // searched-for family checked, its vendor in the header, and Next enabled.
        picker.pause().resume();
        StandIn.await(() -> tag(v, "PowerProtect DD") != null && tag(v, "PowerProtect DD").isChecked());
        assertEquals("Dell EMC", ((TextView) v.findViewById(R.id.family_text)).getText());
        assertTrue(v.findViewById(R.id.right_arrow).isEnabled());

        v.findViewById(R.id.search).performClick();
        SearchActivity version = start(SearchActivity.class, shadowOf(v).getNextStartedActivity());
        ((EditText) version.findViewById(R.id.edt_search)).setText("8.3");
        ListView found = version.findViewById(R.id.recycler_view_search);
        StandIn.await(() -> found.getAdapter() != null);
        // A version match jumps the picker straight to the version level, with the model in the
        // header and that version checked. Checking one more version by hand still produces a
        // two-version path.
        shadowOf(found).performItemClick(0);
        picker.pause().resume();
        StandIn.await(() -> tag(v, "DDOS 8.3") != null && tag(v, "DDOS 8.3").isChecked()
                && "DD9400".contentEquals(((TextView) v.findViewById(R.id.version_text)).getText()));
        tag(v, "DDOS 7.7").setChecked(true);
        v.findViewById(R.id.finish).performClick();
        assertEquals("Dell EMC > PowerProtect DD > DD9400 > DDOS 8.3, DDOS 7.7", VendorConfigurationActivity.componentHashmap.get("601"));
    }

    /** Rules: only the latest text's answer is listed; none found -> the no-results view; a row after two found
     *  entries of one name (C4600 7.1 in two families) keeps its own path and vendor. */
    @Test
    public void latestSearchNoResultsAndSameNames() {
        SearchActivity s = start(SearchActivity.class, new Intent().putExtra("id", "601").putExtra("searchName", "Backup Target"));
        EditText text = s.findViewById(R.id.edt_search);
        TextView count = s.findViewById(R.id.text_result_number);
        // Two edits in quick succession: the answer to the shorter text may arrive late, so the
        // list must reflect only the last text typed.
        text.setText("ddo");
        text.append("s 8"); // typed on before the answer for "ddo" came
        StandIn.await(() -> "3 Results".contentEquals(count.getText()));
        assertTrue(screen(s), screen(s).endsWith("3 Results\nDell EMC DD9400 DDOS 8.0\nDell EMC DD9400 DDOS 8.1\nDell EMC DD9400 DDOS 8.3\n"));
        // A text with no matches hides the results and shows the no-results view, leaving no stale
        // rows behind.
        text.append("x");
        StandIn.await(() -> s.findViewById(R.id.rl_no_search_results).isShown());
        assertFalse(screen(s).contains("DDOS"));

        // Emptying the field first makes "7.1" a fresh search rather than an edit of the previous
        // text.
        text.setText("");
        text.setText("7.1");
        StandIn.await(() -> "6 Results".contentEquals(count.getText()));
        // Six matches include two entries that share a display name across families. Tapping index
        // 1 must store that row's own display name and vendor in the default preferences, not
        // those of a neighbour.
        shadowOf((ListView) s.findViewById(R.id.recycler_view_search)).performItemClick(1);
        SharedPreferences picked = PreferenceManager.getDefaultSharedPreferences(s);
        assertEquals("Dell EMC DD6900 DDOS 7.10", picked.getString("displayName", null));
        assertEquals("Dell EMC", picked.getString("vendor", null));
    }

    @Test
    public void attributeValuesReachTheQuery() throws Exception {
        ComponentConfigurationActivity c = table();
        // Position 2 of the mandatory list is the protocol attribute, whose values are listed in
        // the order shown below.
        AttributeConfigurationActivity a = open(c, MANDATORY, 2, AttributeConfigurationActivity.class);
        ListView values = a.findViewById(R.id.attribute_values);
        assertTrue(screen(a).endsWith("Protocol\nFC\niSCSI\nNVMe/FC\n"));
        assertFalse(a.findViewById(R.id.finish).isShown());
        // Values 0 and 2 are picked; Finish becomes visible only once at least one value is
        // selected.
        shadowOf(values).performItemClick(0);
        shadowOf(values).performItemClick(2);
        a.findViewById(R.id.finish).performClick();
        // The result names the attribute by its key, so the component screen knows which row to
        // fill.
        assertEquals("Protocol", shadowOf(a).getResultIntent().getStringExtra("attribute_key"));
        done(c, a);
        assertTrue(screen(c).contains("Protocol\nFC, NVMe/FC\n"));
        // The expected text contains "\/" because the JSONArray's string form escapes forward
        // slashes.
        assertEquals("[{\"attributeDisplayName\":\"Protocol\",\"filterType\":\"PROTOCOL\",\"attributeFilterValues\":"
                + "[\"FC\",\"NVMe\\/FC\"]}]", new JSONObject(PostPutCustomerQuery.generateJsonData()).get("attributeFilters").toString());
    }

    @Test
    public void saveDialogPostsThenPuts() throws Exception {
        ComponentConfigurationActivity c = table();
        attribute(c, MANDATORY, 2, 0);
        String name = "Saved by the j11 test";
        c.findViewById(R.id.save).performClick();
        // The first save has no base id, so it creates a query. The id returned is kept in
        // mBaseQueryId and used to fetch the stored copy back.
        name(name);
        StandIn.await(() -> c.mBaseQueryId != null);
        JSONObject held = new JSONObject(detail(c.mBaseQueryId));
        assertEquals(name, held.getString("queryName"));
        assertEquals(11, held.getInt("configTypeId"));
        assertEquals(":PROTOCOL:FC ", filters(held));
        // A second save with an id held opens the dialog in modify mode, titled accordingly and
        // prefilled with the current name; confirming renames the same stored query.
        c.findViewById(R.id.save).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Modify Query Name", ((TextView) d.findViewById(R.id.title)).getText().toString());
        assertEquals(name, ((EditText) d.findViewById(R.id.save_name)).getText().toString());
        name("Renamed " + name);
        StandIn.await(() -> "Modify Success".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Renamed " + name, new JSONObject(detail(c.mBaseQueryId)).getString("queryName"));
    }

    @Test
    public void saveNameNeedsThreeToThirtyFreeCharacters() {
        ComponentConfigurationActivity c = table();
        attribute(c, MANDATORY, 2, 0);
        c.findViewById(R.id.save).performClick();
        // Two characters fall below the three-character minimum, so the save is refused with a
        // toast and the dialog is filled in again without reopening it.
        name("ab");
        assertEquals(c.getString(R.string.erro_name), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // This name is 31 characters, one over the limit, and is refused with the same message.
        name("A name of thirty-one characters");
        assertEquals(c.getString(R.string.erro_name), ShadowToast.getTextOfLatestToast());
        // The name already belongs to saved query 5001, so the server refuses it; the test waits
        // for the toast, and no id is set.
        name("RHEL 8 on PowerMax");
        StandIn.await(() -> c.getString(R.string.name_uncorrect).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(c.mBaseQueryId);
        c.findViewById(R.id.save).performClick();
        // Exactly 30 characters is the largest length accepted, and this save succeeds.
        name("Exactly thirty characters 0030");
        StandIn.await(() -> c.mBaseQueryId != null);
    }

    @Test
    public void savedJsonIsReadBackBySelectConfigurationTable() throws Exception {
        ComponentConfigurationActivity c = table();
        VendorConfigurationActivity v = open(c, MANDATORY, 0, VendorConfigurationActivity.class);
        // Five names: Next is pressed after vendor, family and model, and the last two are checked
        // as versions on one screen.
        walk(v, "Dell EMC", "PowerMax", "PowerMax 8000", "10.0.0", "5978.669");
        v.findViewById(R.id.finish).performClick();
        done(c, v);
        attribute(c, MANDATORY, 2, 1);
        String built = filters(new JSONObject(PostPutCustomerQuery.generateJsonData()));
        String name = "Round trip of QueryBuildTest";
        c.findViewById(R.id.save).performClick();
        name(name);
        StandIn.await(() -> c.mBaseQueryId != null);
        // Reopening the new id through the table screen must render the same path and regenerate
        // the same flattened filters that were built before saving.
        ComponentConfigurationActivity again = reopen(c.mBaseQueryId, name);
        assertTrue(screen(again).contains("Storage Array\nDell EMC > PowerMax > PowerMax 8000 > 10.0.0, 5978.669\n"));
        assertEquals(built, filters(new JSONObject(PostPutCustomerQuery.generateJsonData())));
    }

    @Test
    public void saveQueryScreenFinishesOnEnter() {
        SaveQueryActivity s = Robolectric.buildActivity(SaveQueryActivity.class).setup().get();
        EditText name = s.findViewById(R.id.save_query_name);
        assertTrue(screen(s).startsWith("Save Query\n"));
        name.setText("Weekly");
        assertFalse(s.isFinishing());
        // Only the Enter key finishes the screen; typing text alone does not.
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(s.isFinishing());
    }

    // ---- the app's screens as the user walks them

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup runs the activity through create, start, resume and visible, so its views exist
        // before they are laid out.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        lay(activity);
        return activity;
    }

    static View row(RecyclerView list, int position) {
        // A RecyclerView binds rows only during layout, so without this measure and layout,
        // findViewHolderForAdapterPosition would return null. The 4000-pixel height leaves room
        // for every row the tests reach, and a position beyond what is laid out still returns null
        // and throws here.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String screen(Activity a) {
        // Laid out first so that rows added since the last pass are bound and included in the
        // text.
        lay(a);
        return StandIn.screenText(a);
    }

    static void lay(Activity a) {
        View decor = a.getWindow().getDecorView();
        // Uses a fixed 1080 by 4000 screen so that every test measures the window the same way.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 4000);
        for (int id : new int[]{MANDATORY, OPTIONAL}) {
            if (a.findViewById(id) != null) {
                // Binds the rows of each component list on this screen; lists absent from this
                // screen are skipped.
                row(a.findViewById(id), 0);
            }
        }
    }

    /** Storage: Host Connectivity, chosen in SelectConfigurationTableActivity. */
    static ComponentConfigurationActivity table() {
        SelectConfigurationTableActivity a = Robolectric.buildActivity(SelectConfigurationTableActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.table_recylerview);
        StandIn.await(() -> list.getAdapter().getItemCount() > 0);
        // Row 0 expands the first group, which moves its first table into position 1, and clicking
        // that table starts the component screen.
        row(list, 0).performClick();
        row(list, 1).performClick();
        StandIn.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return start(ComponentConfigurationActivity.class, shadowOf(a).getNextStartedActivity());
    }

    /** A saved query opened as SaveFragment opens it (after the screens of the last query were left). */
    static ComponentConfigurationActivity reopen(String queryId, String name) {
        // The singleton is emptied first, as leaving the previous query's screens would; otherwise
        // its filters would merge with those read from the saved JSON.
        PostPutCustomerQuery.getInstance().clear();
        // The detail JSON, the name and type id 11 go to the table screen, which starts the
        // component screen on its own; the test waits for that start.
        Intent intent = new Intent().putExtra("data", detail(queryId)).putExtra("query_name", name)
                .putExtra("confif_type_id", 11).putExtra("navigation", 0);
        SelectConfigurationTableActivity a = Robolectric.buildActivity(SelectConfigurationTableActivity.class, intent).setup().get();
        StandIn.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return start(ComponentConfigurationActivity.class, shadowOf(a).getNextStartedActivity());
    }

    /** The picker for Backup Target, a required component of Data Protection: Backup Targets. */
    static ActivityController<VendorConfigurationActivity> picker() {
        // Component id "601" is also the key under which the picker writes its path into
        // componentHashmap.
        Intent intent = new Intent().putExtra("name", "Backup Target").putExtra("title", "Backup: Backup Targets")
                .putExtra("id", "601").putExtra("is_need", true);
        return Robolectric.buildActivity(VendorConfigurationActivity.class, intent).setup();
    }

    <T extends Activity> T open(ComponentConfigurationActivity c, int list, int position, Class<T> cls) {
        row(c.findViewById(list), position).performClick();
        // The component screen starts child screens for a result, and the test checks that the
        // expected class was asked for before building it from the same intent.
        mRequest = shadowOf(c).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), mRequest.getComponent().getClassName());
        return start(cls, mRequest);
    }

    void done(ComponentConfigurationActivity c, Activity finished) {
        // Idling the main looper runs the child's pending work, including its finish; only then
        // are its result code and intent final.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(finished.isFinishing());
        // Hands the child's result back to the component screen under the request it was started
        // with; mRequest must still be the intent from the matching open.
        shadowOf(c).receiveResult(mRequest, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        lay(c);
    }

    void attribute(ComponentConfigurationActivity c, int list, int position, int value) {
        AttributeConfigurationActivity a = open(c, list, position, AttributeConfigurationActivity.class);
        shadowOf((ListView) a.findViewById(R.id.attribute_values)).performItemClick(value);
        a.findViewById(R.id.finish).performClick();
        done(c, a);
    }

    static void clear(ComponentConfigurationActivity c, int list, int position) {
        // Each row carries its own clear icon; tapping it removes that row's selection without
        // opening any screen.
        row(c.findViewById(list), position).findViewById(R.id.iv_component_clear).performClick();
        lay(c);
    }

    /** Checks the tags one level after another (Next after vendor, family and model unless the walk ends there). */
    static void walk(Activity picker, String... names) {
        for (int k = 0; k < names.length; k++) {
            String name = names[k];
            StandIn.await(() -> tag(picker, name) != null);
            tag(picker, name).setChecked(true);
            // Next is pressed only after the first three names (vendor, family, model), and never
            // after the last name. For example, one name presses nothing, and five names press
            // after indices 0, 1 and 2, so indices 3 and 4 are checked as versions on one screen.
            if (k < 3 && k < names.length - 1) {
                picker.findViewById(R.id.right_arrow).performClick();
            }
        }
    }

    static AlertDialog back(Activity picker) {
        // A dialog appears only when the picker holds a change, so the returned dialog is the one
        // back just opened only in that case.
        picker.onBackPressed();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void name(String name) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.save_name)).setText(name);
        // Fills whichever dialog is newest, so a dialog left open after a refused name is filled
        // again without another save click.
        d.findViewById(R.id.confirm).performClick();
    }

    static List<CheckBox> tags(Activity a) {
        List<CheckBox> out = new ArrayList<>();
        // Walks the whole window rather than one list, because the picker's tags sit in several
        // containers.
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<CheckBox> out) {
        // isShown is true only when the view and all its ancestors are visible, so tags in hidden
        // levels are skipped. Order follows the view tree, which fixes the order names reports.
        if (view instanceof CheckBox && view.isShown()) {
            out.add((CheckBox) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static CheckBox tag(Activity a, String name) {
        for (CheckBox tag : tags(a)) {
            if (tag.getText().toString().equals(name)) {
                return tag;
            }
        }
        // null means the tag is not shown yet; the await conditions rely on this to keep waiting.
        return null;
    }

    static String names(Activity a) {
        List<CharSequence> names = new ArrayList<>();
        tags(a).forEach(t -> names.add(t.getText()));
        return names.toString();
    }

    /** The getById JSON of a query, fetched by the app's HttpUtils. */
    static String detail(String queryId) {
        // A one-element array lets the anonymous listener write the body back to this method.
        String[] body = new String[1];
        HttpUtils.getQueryDetail(RuntimeEnvironment.getApplication(), queryId, new OnNetResponseListener() {
            @Override
            public void onNetDataResponse(JSONObject json, String response) {
                // Keeps the raw response text rather than the parsed object, so callers get
                // exactly the JSON the server returned.
                body[0] = response;
            }
        });
        StandIn.await(() -> body[0] != null);
        return body[0];
    }

    /** typeId:recordType:vendor:objectId per object and :filterType:values per attribute. */
    static String filters(JSONObject query) throws Exception {
        // The output has one entry per object, followed by one per attribute, each ending in a
        // space. For example, two version objects of type 601 give "601:Version:<vendor>:1081
        // 601:Version:<vendor>:1078 ", and a protocol attribute with value FC gives ":PROTOCOL:FC
        // ". A query with no filters gives an empty string.
        StringBuilder out = new StringBuilder();
        JSONArray groups = query.getJSONArray("objectFilters");
        for (int i = 0; i < groups.length(); i++) {
            JSONArray objects = groups.getJSONObject(i).getJSONArray("objects");
            for (int k = 0; k < objects.length(); k++) {
                JSONObject o = objects.getJSONObject(k);
                out.append(groups.getJSONObject(i).getString("objectTypeId")).append(':').append(o.getString("recordType"))
                        .append(':').append(o.getString("vendorName")).append(':').append(o.getString("objectId")).append(' ');
            }
        }
        JSONArray attributes = query.getJSONArray("attributeFilters");
        for (int i = 0; i < attributes.length(); i++) {
            // join writes each value as a quoted JSON string, so the quotes are stripped to leave
            // bare values such as "FC,iSCSI".
            out.append(':').append(attributes.getJSONObject(i).getString("filterType")).append(':')
                    .append(attributes.getJSONObject(i).getJSONArray("attributeFilterValues").join(",").replace("\"", "")).append(' ');
        }
        return out.toString();
    }
}
