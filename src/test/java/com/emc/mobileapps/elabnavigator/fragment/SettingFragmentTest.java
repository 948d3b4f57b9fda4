/*
 * Checks the profile screen reached from the initials badge on the main screen. It covers the
 * initials, name and email taken from the user info, and the Help & Feedback entry, which starts
 * FeedbackActivity with the help module's user details and FAQ list filled in. It also covers the
 * fallback initials when the user info has no names.
 */
package com.emc.mobileapps.elabnavigator.fragment;

import static com.emc.mobileapps.elabnavigator.activity.BaseMainActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.dell.helpmodule.screen.HelpModuleConstant;
import com.dell.helpmodule.screen.ui.activity.FeedbackActivity;
import com.emc.mobileapps.elabnavigator.ElabApplication;
import com.emc.mobileapps.elabnavigator.R;
import com.emc.mobileapps.elabnavigator.StandIn;
import com.emc.mobileapps.elabnavigator.activity.BaseMainActivity;
import com.emc.mobileapps.elabnavigator.activity.BaseMainActivityTest;
import com.emc.mobileapps.elabnavigator.user_details.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    @Before
    public void setUp() throws IOException {
        StandIn.server();
    }

    /**
     * The profile views appear only once their fragment is added, so the lookup waits for them
     * first.
     */
    private static String text(BaseMainActivity main, int id) {
        StandIn.await(() -> main.findViewById(id) != null);
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void theInitialsOpenTheProfileWithHelpAndFeedback() throws IOException {
        BaseMainActivity main = BaseMainActivityTest.open("asmith");
        // The initials are the first letters of the user's first and last names.
        assertEquals("AS", text(main, R.id.tvProfileName));
        click(main.findViewById(R.id.tvProfileName));
        assertEquals("Anna Smith", text(main, R.id.setting_user_name));
        assertEquals("anna.smith@company.example", text(main, R.id.setting_user_email));
        assertTrue(StandIn.screenText(main).contains("Profile\nAnna Smith\nanna.smith@company.example\nHelp & Feedback\n"));
        click(main.findViewById(R.id.setting_help_feedback));
        assertEquals(FeedbackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The help module's static details are filled from the signed-in user before feedback
        // opens.
        assertEquals("asmith", HelpModuleConstant.getmAppdetail().getUserName());
        assertEquals("anna.smith@company.example", HelpModuleConstant.getmAppdetail().getEmail());
        // Seven FAQ entries are handed to the help module.
        assertEquals(7, HelpModuleConstant.getFaqs().size());
    }

    @Test
    public void initialsWithoutNamesAreEL() throws IOException {
        // Called only to sign the user in; the intent it returns is not used.
        BaseMainActivityTest.mainIntent("jdoe");
        // A UserInfo with no names replaces the signed-in user's info.
        ElabApplication.setUserInfo(new UserInfo());
        BaseMainActivity main = Robolectric.buildActivity(BaseMainActivity.class).setup().get();
        // With no names to take letters from, the badge falls back to "EL".
        assertEquals("EL", text(main, R.id.tvProfileName));
    }
}
