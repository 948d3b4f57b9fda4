package com.emc.mobileapps.elabnavigator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/** Test support: the stand-in server, the setting that points the app at it, and the host's part of a sign-in. */
public final class StandIn {
    private static StubServer sServer;

    public static StubServer server() throws IOException {
        if (sServer == null) {
            sServer = StubServer.start();
        }
        System.setProperty("elab.server.url", sServer.url());
        return sServer;
    }

    /** Runs the main looper until the condition holds (the app's HTTP callbacks arrive on it). */
    public static void await(BooleanSupplier done) {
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Posts the login form as the user would in the WebView; returns the URL the WebView finishes on. */
    public static String loginRedirect(String user) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server().url() + "/global/in/login").openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.getOutputStream().write(("user=" + user).getBytes(StandardCharsets.UTF_8));
        return "https://identity.example" + c.getHeaderField("Location");
    }

    /** The login WebView finishes loading the stand-in's redirect; returns the intent of the screen that follows. */
    public static Intent signIn(DiasLoginActivity login, String user) throws IOException {
        WebView web = login.findViewById(R.id.webviewDiasLogin);
        shadowOf(web).getWebViewClient().onPageFinished(web, loginRedirect(user));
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
        if (!view.isShown()) {
            return;
        }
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
