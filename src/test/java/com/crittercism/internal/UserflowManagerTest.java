/*
 * Tests one UserflowManager whose finished flows are persisted through a single-thread scheduled
 * executor into a BoundedStore. Clock.INSTANCE is swapped for a clock that returns `now`, so each
 * test sets times by hand; tearDown stops the executor and puts a default Clock back. `persisted`
 * waits for queued work before reading the store. The tests cover ending, failing, cancelling and
 * timing out flows, the cap of fifty running flows, leaving background time out of active time,
 * completed and retroactive flows, and app-load flows sent to a tenant URL.
 */
package com.crittercism.internal;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.crittercism.app.CrittercismConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Rules and user flows of one UserflowManager, persisted in a BoundedStore, on a hand-moved clock. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserflowManagerTest {
    /**
     * Read by the replaced clock; tests move it forward before each call.
     */
    private long now;
    private ScheduledExecutorService executor;
    private BoundedStore<GenericUserFlow> persister;
    private Settings settings;
    private UserflowManager manager;

    @Before
    public void setUp() {
        // A static instance: without the reset in tearDown later tests would keep this frozen
        // clock.
        Clock.INSTANCE = new Clock() {
            @Override
            public long currentTime() {
                return now;
            }
        };
        Application app = RuntimeEnvironment.getApplication();
        executor = Executors.newSingleThreadScheduledExecutor();
        persister = new BoundedStore<GenericUserFlow>(100);
        settings = new Settings();
        // The TenantManager shares the same store and settings, so tenant flows land where
        // `persisted` looks.
        manager = new UserflowManager(app, executor, persister, new AppContext(app, "app-id", new CrittercismConfig()),
                settings, new TenantManager(persister, settings));
        // Cleared so log index 0 in a test is that test's first line.
        ShadowLog.reset();
    }

    @After
    public void tearDown() {
        executor.shutdownNow();
        Clock.INSTANCE = new Clock();
    }

    /** Waits for the tasks queued so far, and for those they queue. */
    private List<GenericUserFlow> persisted() throws Exception {
        // The first empty task waits for everything queued; the second for tasks those queued in
        // turn.
        executor.submit(() -> { }).get();
        executor.submit(() -> { }).get();
        return persister.values();
    }

    @Test
    public void endFailCancelAndTimeout() throws Exception {
        // Timeout of 100 for "slow" only.
        settings.set(Settings.userflowTimeout("slow", 0), 100L);
        now = 1000;
        for (String name : new String[] { "ended", "failed", "cancelled", "slow", "running" }) {
            manager.startUserflow(name, false);
        }
        manager.setUserflowValue("ended", 7);
        // At 1050 three flows close after 50 of active time.
        now = 1050;
        manager.endUserflow("ended");
        manager.failUserflow("failed");
        // Cancelled flows are dropped: three of five are persisted.
        manager.cancelUserflow("cancelled");
        now = 1100;
        // At 1100 "slow" has run 100, reaching its timeout, so the checker ends it as TIMED_OUT
        // with active time 100.
        manager.new TimeoutChecker().run();

        List<GenericUserFlow> flows = persisted();
        assertEquals(3, flows.size());
        GenericUserFlow ended = flows.get(0);
        assertEquals("ended", ended.name);
        assertEquals(GenericUserFlow.UserFlowState.ENDED, ended.state);
        assertEquals(50L, (long) ended.activeTime);
        assertEquals(Integer.valueOf(7), ended.value);
        assertEquals(GenericUserFlow.UserFlowState.FAILED, flows.get(1).state);
        assertEquals("slow", flows.get(2).name);
        assertEquals(GenericUserFlow.UserFlowState.TIMED_OUT, flows.get(2).state);
        assertEquals(100L, (long) flows.get(2).activeTime);
        // Only "running" is still tracked.
        assertEquals("[running]", manager.userflows.keySet().toString());
    }

    @Test
    public void capOfFiftyAndRepeatedName() throws Exception {
        for (int i = 0; i < 50; i++) {
            manager.startUserflow("f" + i, false);
        }
        // The 51st start is refused and logged.
        manager.startUserflow("f50", false);
        assertEquals(50, manager.userflows.size());
        assertFalse(manager.userflows.containsKey("f50"));
        assertTrue(ShadowLog.getLogsForTag("Crittercism").get(0).msg.contains("exceeded maximum number of userflows"));

        // Starting a running name again leaves the flow with value -1, and nothing is persisted
        // for the one it replaced.
        manager.setUserflowValue("f0", 7);
        manager.startUserflow("f0", false);
        assertEquals(-1, manager.getUserflowValue("f0"));
        assertEquals(0, persisted().size());
    }

    @Test
    public void backgroundTimeIsNotActiveTime() throws Exception {
        // The activity starts before the flow, goes to background at 2000 and another returns at
        // 5000; active time is (2000-1000) + (6000-5000) = 2000.
        now = 500;
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        now = 1000;
        manager.startUserflow("timed", false);
        now = 2000;
        first.pause().stop();
        now = 5000;
        Robolectric.buildActivity(Activity.class).setup();
        now = 6000;
        manager.endUserflow("timed");

        GenericUserFlow flow = persisted().get(0);
        assertEquals(2000L, (long) flow.activeTime);
    }

    @Test
    public void completedAndRetroactiveFlowsAreSimple() throws Exception {
        manager.startUserflow("completed", false);
        manager.setUserflowValue("completed", 7);
        // Persisted as a simple ended flow from 1000 to 4000 (active 3000) while the running flow
        // of that name keeps value 7.
        manager.addCompletedUserflow("completed", new Date(1000), new Date(4000));
        // End before start: nothing is persisted and one warning is logged.
        manager.addCompletedUserflow("negative", new Date(5000), new Date(4000));
        GenericUserFlow completed = persisted().get(0);
        assertEquals("a running flow of the same name stays", 7, manager.getUserflowValue("completed"));
        // Run directly on this thread; 2500 - 2000 gives active time 500.
        new RetroactiveUserflowTask(manager, "retro", new Date(2000), new Date(2500)).run();
        // Same negative span through the task: the second warning counted below.
        new RetroactiveUserflowTask(manager, "negative", new Date(5000), new Date(4000)).run();

        List<GenericUserFlow> flows = persisted();
        assertEquals(2, flows.size());
        assertEquals("completed", completed.name);
        assertEquals(GenericUserFlow.UserFlowType.SIMPLE, completed.type);
        assertEquals(GenericUserFlow.UserFlowState.ENDED, completed.state);
        assertEquals(1000L, completed.startTime);
        assertEquals(3000L, (long) completed.activeTime);
        GenericUserFlow retro = flows.get(1);
        assertEquals("retro", retro.name);
        assertEquals(500L, (long) retro.activeTime);
        assertNotNull("kept for the tenant, whose remote send is off", manager.tenantManager.pendingAppLoad.get());
        long warnings = ShadowLog.getLogsForTag("Crittercism").stream()
                .filter(l -> l.msg.equals(Issue.NegativeLifecycleUserflowTime.getMessage())).count();
        assertEquals(2, warnings);
    }

    @Test
    public void appLoadGoesToTheTenant() throws Exception {
        now = 1000;
        // true marks the flow as an app load.
        manager.startUserflow("load", true);
        manager.endUserflow("load");
        GenericUserFlow ordinary = persisted().get(0);
        assertFalse("tenant report is off by default", ordinary.isTenant());

        // Cleared so the second run's flow is the only one read back.
        persister.clear();
        // Loopback server on a free port with backlog 1; it accepts on its own thread.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Future<String> received = Executors.newSingleThreadExecutor().submit(() -> receive(server));
        // Local and remote tenant reporting on, pointed at the local server.
        settings.set(Settings.TENANT_LOCAL_ENABLED, true);
        settings.set(Settings.TENANT_REMOTE_ENABLED, true);
        settings.set(Settings.TENANT_URL, "http://127.0.0.1:" + server.getLocalPort() + "/tenant");
        manager.startUserflow("load", true);
        manager.endUserflow("load");

        List<GenericUserFlow> flows = persisted();
        // Waits up to 5 seconds for the request to reach the server.
        String request = received.get(5, TimeUnit.SECONDS);
        server.close();
        assertTrue(request, request.startsWith("POST /tenant HTTP/1.1"));
        assertTrue(request, request.contains("\"name\":\"load\"") && request.contains("\"tenant\":true"));
        assertEquals(1, flows.size());
        assertTrue(flows.get(0).isTenant());
        // Nothing is left pending once the app load has been sent.
        assertNull(manager.tenantManager.pendingAppLoad.get());
    }

    /** Accepts one request, answers 200 and returns the request's head and body. */
    private static String receive(ServerSocket server) throws Exception {
        try (Socket socket = server.accept()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8));
            StringBuilder text = new StringBuilder();
            int length = 0;
            // Reads header lines up to the blank line; the Content-Length name is matched in any
            // case, and 15 is the length of "content-length:".
            for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
                text.append(line).append('\n');
                if (line.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(line.substring(15).trim());
                }
            }
            // Reads as many body chars as Content-Length gave.
            while (length-- > 0) {
                text.append((char) in.read());
            }
            // An empty 200 lets the sender's request complete.
            socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes(UTF_8));
            return text.toString();
        }
    }
}
