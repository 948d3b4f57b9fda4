import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.emc.mobileapps.elabnavigator.DiasLoginActivity;
import com.emc.mobileapps.elabnavigator.R;
import com.emc.mobileapps.elabnavigator.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric: the stand-in server, ElabApplication and the launcher activity, then prints
 * what the screen shows. With -Dstart.user=<user of users.json> it signs in as the WebView would and prints the next screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // The server is up before the activity starts, so the WebView's first load can reach it.
        StandIn.server();
        DiasLoginActivity login = Robolectric.buildActivity(DiasLoginActivity.class).setup().get();
        WebView web = login.findViewById(R.id.webviewDiasLogin);
        System.out.println("== " + login.getClass().getSimpleName() + "\n" + StandIn.screenText(login)
                + "WebView loaded: " + shadowOf(web).getLastLoadedUrl());
        // This is empty by default, so without -Dstart.user only the login screen is printed.
        String user = System.getProperty("start.user", "");
        if (!user.isEmpty()) {
            Intent next = StandIn.signIn(login, user);
            // This starts whichever activity the sign-in intent names and passes the intent along,
            // so its extras arrive.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // The condition becomes true 3 seconds from now, giving the screen's loading time to
            // finish before its text is read.
            long until = System.currentTimeMillis() + 3000;
            StandIn.await(() -> System.currentTimeMillis() > until);
            System.out.println("== " + screen.getClass().getSimpleName() + "\n" + StandIn.screenText(screen));
        }
    }
}
