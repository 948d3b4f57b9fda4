/*
 * Tests storage and value types. BoundedStore keeps the highest ids and calls its listeners on
 * each add; NoOpStore accepts and keeps nothing; StoreTask adds an item only when its setting is
 * on. FileStore keeps flows on disk, so a new instance over the same directory reads them back.
 * The rest checks how AppVersion builds its name from the config, how NetworkType maps
 * connectivity, how StatusResult classifies exceptions, and Issue message texts. All tests share
 * one AppContext whose "app-id" shows up in stored items.
 */
package com.crittercism.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.crittercism.app.CrittercismConfig;
import com.crittercism.error.CRXMLHttpRequestException;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Stores and app version, network type, status results and issue codes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoresAndValuesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its app id is the value asserted in store items and flow client state.
     */
    private final AppContext context = new AppContext(app, "app-id", new CrittercismConfig());

    @Test
    public void boundedStoreEvictsLowestIdAndNotifies() {
        // Capacity 2, so a third item forces an eviction.
        BoundedStore<Breadcrumb> store = new BoundedStore<Breadcrumb>(2);
        final int[] inserts = { 0 };
        // Counts notifications: one per add, including the add that evicts.
        store.addListener(() -> inserts[0]++);
        Breadcrumb a = new Breadcrumb(1, "a");
        Breadcrumb b = new Breadcrumb(2, "b");
        Breadcrumb c = new Breadcrumb(3, "c");
        // Added out of id order: after c and a the store is full, so b (id 2) pushes out a (id 1),
        // leaving [b, c] sorted by id.
        store.add(c);
        store.add(a);
        store.add(b);
        assertEquals(Arrays.asList(b, c), store.values());
        assertEquals(3, inserts[0]);
        // Removing a snapshot of all items empties the store.
        store.removeAll(store.snapshot());
        assertFalse(store.hasItems());

        NoOpStore<Breadcrumb> none = new NoOpStore<Breadcrumb>();
        // add reports success though nothing is kept.
        assertTrue(none.add(a));
        assertFalse(none.hasItems());
        assertEquals(0, none.values().size());
    }

    @Test
    public void storeTaskAddsOnlyWhenItsFlagIsOn() throws Exception {
        // Defaults to false, so the first task adds nothing.
        SettingKey<Boolean> flag = new SettingKey<Boolean>("context.enabled", false);
        Settings settings = new Settings();
        BoundedStore<ContextItem> store = new BoundedStore<ContextItem>(10);
        ExecutorService executor = Executors.newSingleThreadExecutor();

        StoreTask.create(context, store, executor, settings, flag).submit();
        // An empty task on the single-thread executor finishes only after the one queued before
        // it.
        executor.submit(() -> { }).get();
        assertFalse(store.hasItems());
        settings.set(flag, true);
        StoreTask.create(context, store, executor, settings, flag).submit();
        executor.submit(() -> { }).get();
        executor.shutdown();
        assertEquals(1, store.values().size());
        // The item takes its state from the shared context.
        assertEquals("app-id", store.values().get(0).state.appId);
    }

    @Test
    public void fileStoreSurvivesReload() {
        File directory = new File(app.getFilesDir(), "flows");
        GenericUserFlow.Serializer serializer = new GenericUserFlow.Serializer();
        // Capacity 2: of three flows, only the last two are read back.
        FileStore<GenericUserFlow> store = new FileStore<GenericUserFlow>(directory, serializer, 2);
        Settings settings = new Settings();
        // The rate shows up as the only entry in each flow's client settings JSON.
        settings.set(Settings.USERFLOW_RATE, 0.5f);
        String[] ids = new String[3];
        for (int i = 0; i < 3; i++) {
            // All start at 1000 and end at 1500, so active time is 500; only flow2 has a value
            // (42), the others -1.
            Userflow flow = new Userflow("flow" + i, 1000, i == 2 ? 42 : -1, 60000, Userflow.TrackingMode.TIMED, false);
            flow.end(i == 1 ? Userflow.UserflowState.FAILED : Userflow.UserflowState.ENDED, 1500);
            GenericUserFlow.Builder builder = GenericUserFlow.builder().withContext(context).withSettings(settings);
            builder.flow = flow;
            GenericUserFlow generic = builder.build();
            ids[i] = generic.getId();
            store.add(generic);
        }

        // A second FileStore over the same directory reads from disk, in insertion order, without
        // flow0.
        List<GenericUserFlow> back = new FileStore<GenericUserFlow>(directory, serializer, 2).values();
        assertEquals(2, back.size());
        assertEquals(ids[1], back.get(0).getId());
        assertEquals(GenericUserFlow.UserFlowState.FAILED, back.get(0).state);
        assertEquals(ids[2], back.get(1).getId());
        assertEquals(Integer.valueOf(42), back.get(1).value);
        assertEquals(500L, (long) back.get(1).activeTime);
        assertEquals("app-id", back.get(1).clientState.appId);
        assertEquals("{\"userflows.rate\":0.5}", back.get(1).clientState.settings);

        // Uses the forms taking plain int tracking mode and end state 0; both read back as 0.
        Userflow plain = new Userflow("plain", 1000, -1, 60000, 0, false);
        plain.end(0, 1500);
        GenericUserFlow.Builder builder = GenericUserFlow.builder().withContext(context).withSettings(settings);
        builder.flow = plain;
        store.add(builder.build());
        back = new FileStore<GenericUserFlow>(directory, serializer, 2).values();
        // Still two: flow2 and "plain", with flow1 evicted.
        assertEquals(2, back.size());
        assertEquals(0, back.get(1).type);
        assertEquals(0, back.get(1).state);
    }

    @Test
    public void appVersion() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // A custom name is used as given.
        assertEquals("2.5-beta", new AppVersion(app, config("2.5-beta", false)).versionName);
        // With the version-code flag, "-" and the package's versionCode are appended.
        assertEquals("2.5-beta-" + info.versionCode, new AppVersion(app, config("2.5-beta", true)).versionName);
        // An empty custom name falls back to the package's versionName.
        assertEquals(info.versionName, new AppVersion(app, config("", false)).versionName);
        assertEquals("3.1.5", new AppVersion(app, new CrittercismConfig()).versionName);
    }

    /**
     * Config whose custom version name and version-code flag are fixed by the arguments.
     */
    private static CrittercismConfig config(final String versionName, final boolean includeVersionCode) {
        return new CrittercismConfig() {
            @Override
            public String getCustomVersionName() {
                return versionName;
            }

            @Override
            public boolean isVersionCodeToBeIncludedInVersionString() {
                return includeVersionCode;
            }
        };
    }

    @Test
    public void networkType() {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        // Mobile, WiFi and VPN map in order to the first three NetworkType constants.
        int[] types = { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_VPN };
        for (int i = 0; i < types.length; i++) {
            shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    types[i], 0, true, NetworkInfo.State.CONNECTED));
            assertEquals(NetworkType.values()[i], NetworkType.fromConnectivity(manager));
        }
        shadowOf(manager).setActiveNetworkInfo(null);
        // A manager with no active network gives NOT_CONNECTED; a null manager gives UNKNOWN.
        assertEquals(NetworkType.NOT_CONNECTED, NetworkType.fromConnectivity(manager));
        assertEquals(NetworkType.UNKNOWN, NetworkType.fromConnectivity(null));
    }

    @Test
    public void statusResultsAndIssues() {
        StatusResult io = new StatusResult(new FileNotFoundException("gone"));
        // errorType holds the ErrorType constant less one; a FileNotFoundException counts as an IO
        // result.
        assertEquals(ErrorType.OTHER - 1, io.errorType);
        assertTrue(io.matches(ResultCode.IO));
        assertFalse(io.matches(ResultCode.OK));
        assertTrue(new StatusResult(new SocketTimeoutException()).matches(ResultCode.SOCKET_TIMEOUT));
        // An exception with no specific mapping gives UNDEFINED, and a null throwable counts as
        // OK.
        assertTrue(new StatusResult(new IllegalStateException()).matches(ResultCode.UNDEFINED));
        assertTrue(new StatusResult((Throwable) null).matches(ResultCode.OK));

        // The exception's message "404" becomes the status code.
        StatusResult xhr = new StatusResult(new CRXMLHttpRequestException("404"));
        assertEquals(ErrorType.XML_HTTP_REQUEST - 1, xhr.errorType);
        assertEquals(404, xhr.code);
        assertFalse(xhr.matches(ResultCode.OK));

        // Each Issue has a fixed message; these two differ only in the final number.
        assertEquals("issue 6-1-1+c46c121-0", Issue.StrictModeDeviceId.getMessage());
        assertEquals("issue 6-1-1+c46c121-4", Issue.NegativeLifecycleUserflowTime.getMessage());
    }
}
