/*
 * Tests OkHttp instrumentation and the levels and layout of CrittercismLog output, read back from
 * Robolectric's ShadowLog under the "Crittercism" tag. The logging level is static, so setUp and
 * tearDown put it back to Info, and ShadowLog is cleared before each test. `logged` keeps only the
 * messages a test could have written. Request and response dumps appear only at Debug, and long
 * messages are split into several log lines.
 */
package com.crittercism.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.crittercism.app.Crittercism;
import com.crittercism.app.NetworkInstrumentation;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** OkHttp instrumentation and logging. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggingAndNetworkTest {

    @Before
    public void setUp() {
        // The level outlives a test; starting each one at Info keeps one test's level from
        // reaching the next.
        CrittercismLog.setLoggingLevel(Crittercism.LoggingLevel.Info);
        ShadowLog.reset();
    }

    @After
    public void tearDown() {
        CrittercismLog.setLoggingLevel(Crittercism.LoggingLevel.Info);
    }

    /** This test's lines among the "Crittercism" ones: daemon threads of earlier test classes may log there too. */
    private static List<String> logged(Predicate<String> ours) {
        // Keeps message text only, in logging order, after the filter.
        return ShadowLog.getLogsForTag("Crittercism").stream().map(l -> l.msg).filter(ours)
                .collect(Collectors.toList());
    }

    @Test
    public void instrumentOkHttpClient() throws Exception {
        NetworkInstrumentation instrumentation = new OkHttpInstrumentation();
        // A null client is returned as null.
        assertNull(instrumentation.instrumentOkHttpClient(null));

        OkHttpClient client = new OkHttpClient();
        OkHttpClient instrumented = instrumentation.instrumentOkHttpClient(client);
        assertNotSame(client, instrumented);
        // The instrumented client is a new one with exactly one interceptor more than the
        // original.
        assertEquals(client.interceptors().size() + 1, instrumented.interceptors().size());

        // When instrumentClient throws, instrumentOkHttpClient falls back to the original client.
        NetworkInstrumentation throwing = new NetworkInstrumentation() {
            @Override
            public OkHttpClient instrumentClient(OkHttpClient httpClient) {
                throw new IllegalStateException("cannot instrument");
            }
        };
        assertSame(client, throwing.instrumentOkHttpClient(client));

        // Binding port 0 then closing the socket yields a port nothing listens on, so the call
        // fails to connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // The failure line is logged only at Debug; the reset drops lines from the setup above.
        CrittercismLog.setLoggingLevel(Crittercism.LoggingLevel.Debug);
        ShadowLog.reset();
        try {
            instrumented.newCall(new Request.Builder().url("http://127.0.0.1:" + closed.getLocalPort() + "/x").build())
                    .execute();
        } catch (IOException nothingListens) {
        }
        List<String> ours = logged(m -> m.contains("127.0.0.1:" + closed.getLocalPort() + "/x"));
        // The first line naming the URL must carry the CONNECT result code.
        assertTrue(ours.toString(), ours.get(0).contains("/x failed, result code " + ResultCode.CONNECT.value));
    }

    @Test
    public void levels() {
        // Lists every message the test writes, hidden ones included, so a message that should be
        // hidden is caught if it shows up.
        List<String> ours = Arrays.asList("hidden at Info", "info", "hidden when silent", "hidden at Warning",
                "warning", "debug", "internal debug is never shown");
        // Hidden because the level is still the default Info.
        CrittercismLog.publicDebug("hidden at Info");
        CrittercismLog.info("info");
        CrittercismLog.setLoggingLevel(Crittercism.LoggingLevel.Silent);
        // Silent hides even errors.
        CrittercismLog.error("hidden when silent");
        CrittercismLog.setLoggingLevel(Crittercism.LoggingLevel.Warning);
        CrittercismLog.info("hidden at Warning");
        CrittercismLog.warn("warning");
        CrittercismLog.setLoggingLevel(Crittercism.LoggingLevel.Verbose);
        CrittercismLog.publicDebug("debug");
        // internalDebug is dropped even at Verbose, the most detailed level used here.
        CrittercismLog.internalDebug("internal debug is never shown");
        assertEquals(Arrays.asList("info", "warning", "debug"), logged(ours::contains));
    }

    @Test
    public void longDebugMessageIsSplit() {
        // 4000 'a's, 500 'b's, then "\ntail": the expected lines are 4000 'a's, the 'b's with the
        // newline kept, then "tail", so pieces break at 4000 chars and after each newline.
        char[] a = new char[4000];
        char[] b = new char[500];
        Arrays.fill(a, 'a');
        Arrays.fill(b, 'b');
        CrittercismLog.setLoggingLevel(Crittercism.LoggingLevel.Debug);
        CrittercismLog.publicDebug(new String(a) + new String(b) + "\ntail");
        // The regex admits only the chars of these pieces, leaving out other threads' lines.
        assertEquals(Arrays.asList(new String(a), new String(b) + "\n", "tail"), logged(m -> m.matches("[abtil\n]+")));
    }

    @Test
    public void requestAndResponseDumps() throws Exception {
        URL url = new URL("https://api.example/v1/flows");
        JsonHttpRequest request = new JsonHttpRequest(url, new JSONObject().put("name", "load"));
        // A dump is framed by BEGIN/END markers and blank " " lines; the request shows "POST host"
        // and pretty-printed JSON split after each newline; a response shows status and host, then
        // the body text or "null response body".
        List<String> dumps = Arrays.asList(" ", "----- BEGIN HTTP REQUEST -----", "POST api.example",
                "{\n", "    \"name\": \"load\"\n", "}", "-----  END HTTP REQUEST  -----", " ",
                " ", "----- BEGIN HTTP RESPONSE -----", "503 api.example", " ", "java.net.ConnectException: refused",
                "-----  END HTTP RESPONSE  -----", " ",
                " ", "----- BEGIN HTTP RESPONSE -----", "204 api.example", " ", "null response body",
                "-----  END HTTP RESPONSE  -----", " ");
        CrittercismLog.logRequest(request);
        // At Info nothing is dumped.
        assertEquals(0, logged(dumps::contains).size());

        CrittercismLog.setLoggingLevel(Crittercism.LoggingLevel.Debug);
        CrittercismLog.logRequest(request);
        // The 503 carries a body string; the 204 below has null and is shown as "null response
        // body".
        CrittercismLog.logResponse(url, new HttpResponse(503, null, "java.net.ConnectException: refused"));
        CrittercismLog.logResponse(url, new HttpResponse(204, null, null));
        assertEquals(dumps, logged(dumps::contains));
    }
}
