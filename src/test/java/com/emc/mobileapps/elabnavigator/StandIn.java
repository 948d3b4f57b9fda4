package com.emc.mobileapps.elabnavigator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/** Test support: the stand-in server, the setting that points the app at it, and the host's part of a sign-in. */
public final class StandIn {
    /**
     * One server is shared by every test in the JVM; it is started on first use.
     */
    private static StubServer sServer;

    public static StubServer server() throws IOException {
        if (sServer == null) {
            sServer = StubServer.start();
        }
        // The property is set on every call, not only at start, so calling server() also undoes
        // unreachable().
        System.setProperty("elab.server.url", sServer.url());
        return sServer;
    }

    /** Runs the step while the stand-in answers every API call with this status (an HTML error page). */
    public static void failing(int status, Runnable step) throws IOException {
        server().failWith(status);
        try {
            step.run();
        } finally {
            // This reset sits in finally so a step that throws cannot leave later tests answered
            // with errors.
            server().failWith(0);
        }
    }

    /** Runs the step while the app's requests go to a local port where nothing listens. */
    public static void unreachable(Runnable step) throws IOException {
        // Port 0 gives a free port; closing the socket before the step leaves nothing listening,
        // so connections are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("elab.server.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            step.run();
        } finally {
            // This restores the property to the stub server's URL.
            server();
        }
    }

    /** Runs the step; returns the message of the alert it leads to, the only dialog left showing, and dismisses it. */
    public static String alertAfter(Runnable step) {
        Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        step.run();
        // The new alert is found by identity against the one shown before, so an older alert
        // cannot end the wait.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        // Exactly one dialog may be showing, so a loading dialog still open beside the alert fails
        // here.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        String message = ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
        alert.dismiss();
        return message;
    }

    /** Runs the main looper until the condition holds (the app's HTTP callbacks arrive on it). */
    public static void await(BooleanSupplier done) {
        // The wait gives up after 15 s; the 20 ms sleep lets background HTTP threads post to the
        // main looper between idles.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs the work posted by the callback that met the condition.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Posts the login form as the user would in the WebView; returns the URL the WebView finishes on. */
    public static String loginRedirect(String user) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server().url() + "/global/in/login").openConnection();
        // Redirects are not followed so the Location header, the URL the WebView would finish on,
        // can be read.
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.getOutputStream().write(("user=" + user).getBytes(StandardCharsets.UTF_8));
        // Location is a path, so it gets the same host as the login page.
        return "https://identity.example" + c.getHeaderField("Location");
    }

    /** The login WebView finishes loading the stand-in's redirect; returns the intent of the screen that follows. */
    public static Intent signIn(DiasLoginActivity login, String user) throws IOException {
        WebView web = login.findViewById(R.id.webviewDiasLogin);
        shadowOf(web).getWebViewClient().onPageFinished(web, loginRedirect(user));
        // peek waits without consuming; get then consumes, so later checks see only newer starts.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Signs the user in through DiasLoginActivity; returns the intent of the screen that follows. */
    public static Intent signedIn(String user) throws IOException {
        server();
        return signIn(Robolectric.buildActivity(DiasLoginActivity.class).setup().get(), user);
    }

    /** The texts the screen shows, one per line. */
    public static String screenText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Hidden views and their children are skipped, so only visible text is listed.
        if (!view.isShown()) {
            return;
        }
        // Empty TextViews add no blank line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
