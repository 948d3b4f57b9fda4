/*
 * Tests crash capture and the helpers that describe throwables. A CrashReporter turns an uncaught
 * throwable into a stored Crash that carries breadcrumbs and client state, then hands the same
 * throwable to the handler it wraps. A CrashReportingHandler still hands it on when its own
 * reporting throws. The Throwables helpers and the JSON forms of reports, threads and frames are
 * checked by parsing and re-serializing them. JUnit builds a fresh instance per test, so the
 * `delegated` list holds only the current test's throwables.
 */
package com.crittercism.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.crittercism.app.CrittercismConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Crash reporting, Throwables helpers, JSON round trips of throwables, threads and stack trace elements. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashTest {

    /**
     * Filled by `delegate`; each test reads index 0 as the one throwable passed on to the wrapped
     * handler.
     */
    private final List<Throwable> delegated = new ArrayList<Throwable>();
    /**
     * Plays the previously installed handler that reporters forward every crash to, recording what
     * it receives.
     */
    private final Thread.UncaughtExceptionHandler delegate = (thread, e) -> delegated.add(e);

    @Test
    public void crashIsStoredWithBreadcrumbsThenDelegated() {
        Application app = RuntimeEnvironment.getApplication();
        // Capacity 10 leaves room for the single crash, so the stored report is always at index 0.
        BoundedStore<Crash> crashes = new BoundedStore<Crash>(10);
        BoundedStore<Breadcrumb> breadcrumbs = new BoundedStore<Breadcrumb>(10);
        // Added before the crash so the report's copy of the breadcrumbs holds it.
        breadcrumbs.add(new Breadcrumb(1000, "opened the results"));
        CrashReporter reporter = new CrashReporter(delegate, crashes, breadcrumbs,
                new AppContext(app, "app-id", new CrittercismConfig()), new Settings());

        // The report takes its name from the root cause (IOException) but its reason from the
        // outer message "no results", as the asserts below show.
        Throwable crash = new IllegalStateException("no results", new IOException("socket closed"));
        reporter.uncaughtException(Thread.currentThread(), crash);

        Crash stored = crashes.values().get(0);
        assertEquals("java.io.IOException", stored.name);
        assertEquals("no results", stored.reason);
        assertEquals("opened the results", stored.breadcrumbs.get(0).text);
        assertEquals("app-id", stored.clientState.appId);
        // assertSame: the wrapped handler gets the very throwable object, not a rebuilt one, after
        // the report is stored.
        assertSame(crash, delegated.get(0));
    }

    @Test
    public void delegatesAlsoWhenReportingThrows() {
        // Overriding reportCrash to throw shows that a failure while storing does not stop the
        // crash from reaching the delegate.
        CrashReportingHandler failing = new CrashReportingHandler(delegate) {
            @Override
            public void reportCrash(Throwable e) {
                throw new IllegalStateException("store full");
            }
        };
        Throwable crash = new RuntimeException("boom");
        failing.uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, delegated.get(0));
    }

    @Test
    public void throwablesHelpers() {
        // Three-level cause chain: getRootCauseName walks to the innermost ArithmeticException.
        Throwable nested = new RuntimeException(new IllegalArgumentException(new ArithmeticException()));
        assertEquals("java.lang.ArithmeticException", Throwables.getRootCauseName(nested));
        // A throwable with no message yields "" rather than null.
        assertEquals("", Throwables.getMessageOrEmpty(new ArithmeticException()));
        assertTrue(Throwables.getStackTraceString(nested).contains("Caused by: java.lang.IllegalArgumentException"));

        // Hand-built trace: a frame from a class that does not exist, then one from this test
        // class; findAppFrame is expected to return 2 for it.
        Throwable app = new Exception();
        app.setStackTrace(new StackTraceElement[] {
                new StackTraceElement("no.such.Class", "run", "Class.java", 1),
                new StackTraceElement(CrashTest.class.getName(), "throwablesHelpers", "CrashTest.java", 2) });
        assertEquals(2, Throwables.findAppFrame(app));

        // Carries a name, message and preformatted trace from outside the JVM; the root cause name
        // comes from the given name, not the Java class.
        ReadableTraceException foreign = new ReadableTraceException("TypeError", "x is undefined",
                "TypeError: x is undefined\r\n    at f (app.js:3)", false);
        assertEquals("TypeError", Throwables.getRootCauseName(foreign));
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        foreign.printStackTrace(new PrintStream(printed));
        // The printed trace has its "\r\n" turned into "\n" and gets a trailing newline.
        assertEquals("TypeError: x is undefined\n    at f (app.js:3)\n", printed.toString());
    }

    @Test
    public void jsonRoundTrips() throws IOException {
        Throwable t = new IllegalStateException("outer", new IOException("inner"));
        // buildReport then toJson; parsing the JSON and writing it again must give the identical
        // string.
        String json = GenericThrowableInfo.toJson(Throwables.buildReport(t));
        assertEquals(json, GenericThrowableInfo.toJson(GenericThrowableInfo.fromJson(json)));
        // The inner IOException survives as a nested "cause" entry.
        assertTrue(json.contains("\"cause\""));

        // Edge cases for the frame serializer: a null entry and a native frame, which has no file
        // and line number -2.
        StackTraceElement[] stack = { new StackTraceElement("a.B", "run", "B.java", 12), null,
                new StackTraceElement("a.C", "nativeCall", null, -2) };
        // Both a positive and a negative thread id must round trip.
        for (long id : new long[] { 7, -1 }) {
            GenericThreadInfo thread = new GenericThreadInfo("main", id, "RUNNABLE", stack);
            GenericThreadInfo back = GenericThreadInfo.fromJson(GenericThreadInfo.toJson(thread));
            assertEquals(thread, back);
            // The stack list is compared on its own as well as through equals.
            assertEquals(thread.stackTraceList, back.stackTraceList);
        }

        // Built from the native frame so its null file name and -2 line go through JSON.
        GenericStackTraceElement element = GenericStackTraceElement.builder().withStackTraceElement(stack[2]).build();
        assertEquals(element, GenericStackTraceElement.fromJson(GenericStackTraceElement.toJson(element)));
    }
}
