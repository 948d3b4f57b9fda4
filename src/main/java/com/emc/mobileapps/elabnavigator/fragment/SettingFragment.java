/*
 * Fills the settings screen from the user info held by the application and connects the help and
 * feedback row to the host activity.
 */
package com.emc.mobileapps.elabnavigator.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adobe.mobile.Config;
import com.emc.mobileapps.elabnavigator.ElabApplication;
import com.emc.mobileapps.elabnavigator.R;
import com.emc.mobileapps.elabnavigator.activity.BaseMainActivity;
import com.emc.mobileapps.elabnavigator.analytics.ElabAnalytics;
import com.emc.mobileapps.elabnavigator.user_details.UserInfo;

/**
 * The profile of the signed-in user (name and e-mail) and the way to the help module ("Help &amp; Feedback").
 */
public class SettingFragment extends BaseFragment {
    public static final String TAG = SettingFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View layout = inflater.inflate(R.layout.fragment_setting, container, false);
        Config.setContext(getActivity().getApplicationContext());
        ElabAnalytics.trackState(getActivity(), "SettingFragment");

        // With no user info, the name and e-mail views keep whatever the layout gives them.
        UserInfo userInfo = ElabApplication.getUserInfo();
        if (userInfo != null) {
            // Null name parts become empty, and trim drops the joining space, so a first name
            // "Ana" with no last name shows "Ana".
            String firstName = userInfo.getFirstName() != null ? userInfo.getFirstName() : "";
            String lastName = userInfo.getLastName() != null ? userInfo.getLastName() : "";
            ((TextView) layout.findViewById(R.id.setting_user_name)).setText((firstName + " " + lastName).trim());
            ((TextView) layout.findViewById(R.id.setting_user_email)).setText(userInfo.getEmailId());
        }
        // The click handler casts the host to BaseMainActivity, so the fragment must sit in that
        // activity or a subclass, or the click throws ClassCastException.
        layout.findViewById(R.id.setting_help_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseMainActivity) getActivity()).openFeedback();
            }
        });
        return layout;
    }
}
