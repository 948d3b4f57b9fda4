package com.emc.mobileapps.elabnavigator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.emc.mobileapps.elabnavigator.R;
import com.emc.mobileapps.elabnavigator.fragment.ELNCouchFragment;
import com.mic.androidwrapperlib.store.SharedPreferenceWrapper;

/**
 * Shown once, after the first sign-in: the walkthrough (ELNCouchFragment), then the main screen.
 */
public class WelcomeActivity extends BaseActivity {
    public static final String TAG = WelcomeActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // This only runs on a fresh start. After recreation the fragment manager restores the
        // walkthrough itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.welcome_content, new ELNCouchFragment())
                    .commit();
            // the walkthrough has been shown: later launches go straight to the main screen
            SharedPreferenceWrapper.save(this, "isFirstLaunch", false);
        }
        findViewById(R.id.welcome_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeActivity.this, BaseMainActivity.class));
                // Finishing keeps this screen off the back stack, so Back from the main screen
                // does not return to the walkthrough.
                finish();
            }
        });
    }
}
