/*
 * Runs MonitorUtil's flow and breadcrumb calls against the real library under Robolectric. It then
 * reads the library's own file stores under the app files directory to check what was saved.
 * awaitStored polls a store every 20 ms until the wanted number of entries is there or 15 seconds
 * have passed.
 */
package com.crittercism.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.crittercism.internal.Crash;
import com.crittercism.internal.CrashReportingHandler;
import com.crittercism.internal.FileStore;
import com.crittercism.internal.GenericUserFlow;
import com.crittercism.internal.Identifiable;
import com.emc.mobileapps.elabnavigator.utils.MonitorUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Joined to the app: ElabApplication initializes the library, MonitorUtil's calls reach the user flow store. */
@RunWith(RobolectricTestRunner.class)
public class CrittercismTest {

    private static <T extends Identifiable> List<T> awaitStored(File directory, FileStore.FileSerializer serializer,
            int count) throws InterruptedException {
        FileStore<T> store = new FileStore<T>(directory, serializer, 100);
        long deadline = System.currentTimeMillis() + 15000;
        // Returns whatever is stored at the deadline, so too few entries show up in the caller's
        // assertions instead of here.
        while (store.values().size() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        return store.values();
    }

    @Test
    public void monitorUtilFlowsArePersistedThroughTheFacade() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MonitorUtil.logMonitoringStartEvent("search");
        MonitorUtil.logMonitoringEndEvent("search");
        MonitorUtil.logApteligentStartEvent("download");
        MonitorUtil.logMonitoringFailEvent("download");
        MonitorUtil.logMonitoringStartEvent("share");
        MonitorUtil.logMonitoringCancelEvent("share");
        Thread.sleep(5);
        // An activity is started before the store is read; the assertions below expect the
        // app-load flow to be stored as ended.
        Robolectric.buildActivity(Activity.class).setup();

        List<GenericUserFlow> flows = awaitStored(new File(app.getFilesDir(), "com.crittercism/userflows"),
                new GenericUserFlow.Serializer(), 3);
        Map<String, Integer> states = new HashMap<String, Integer>();
        GenericUserFlow appLoad = null;
        for (GenericUserFlow flow : flows) {
            states.put(flow.name, flow.state);
            // Keeps the last stored flow with the app-load name.
            appLoad = flow.name.equals(Crittercism.APP_LOAD_USERFLOW) ? flow : appLoad;
        }
        assertEquals(3, states.size());
        assertEquals(Integer.valueOf(GenericUserFlow.UserFlowState.ENDED), states.get("search"));
        assertEquals(Integer.valueOf(GenericUserFlow.UserFlowState.FAILED), states.get("download"));
        assertEquals(Integer.valueOf(GenericUserFlow.UserFlowState.ENDED), states.get(Crittercism.APP_LOAD_USERFLOW));
        assertFalse("still running", states.containsKey("user_log_in_flow"));
        assertTrue(appLoad.activeTime > 0);
        // For the app-load flow, the active time must equal the whole span from start to end.
        assertEquals(appLoad.endTime - appLoad.startTime, (long) appLoad.activeTime);
    }

    @Test
    public void crashCarriesTheBreadcrumbs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MonitorUtil.logBreadcrumb("Got sessionHash for the user");
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The library's crash handler must already be the default handler once the application is
        // up.
        assertTrue(handler instanceof CrashReportingHandler);
        ((CrashReportingHandler) handler).reportCrash(new IllegalStateException("crash"));

        List<Crash> crashes = awaitStored(new File(app.getFilesDir(), "com.crittercism/crashes"),
                new Crash.Serializer(), 1);
        assertEquals("java.lang.IllegalStateException", crashes.get(0).name);
        // The breadcrumb left before the crash must be the first one attached to it.
        assertEquals("Got sessionHash for the user", crashes.get(0).breadcrumbs.get(0).text);
    }
}
