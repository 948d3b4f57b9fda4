/*
 * A screen for entering a name to save a query under; it closes when the user submits the name
 * field from the keyboard. It records an analytics state when created and ties Adobe lifecycle
 * collection to resume and pause.
 */
package com.emc.mobileapps.elabnavigator.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.adobe.mobile.Config;
import com.emc.mobileapps.elabnavigator.R;
import com.emc.mobileapps.elabnavigator.analytics.ElabAnalytics;
import com.emc.mobileapps.elabnavigator.utils.CustomFontEditText;

public class SaveQueryActivity extends BaseActivity
{
    private CustomFontEditText mQuerySaveNameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_save_query);

        Config.setContext(getApplicationContext());
        ElabAnalytics.trackState( this, "SaveQueryActivity" );

        setCommonTitle(R.string.save_query);

        mQuerySaveNameEdit = findViewById(R.id.save_query_name);
        // && binds tighter than ||, so the test is: no event, or an Enter key-down; only then does
        // the activity finish and consume the action, and any other key returns false for default
        // handling.
        mQuerySaveNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // soft-keyboard actions arrive without a key event
                if (event == null || event.getAction()==KeyEvent.ACTION_DOWN &&
                        event.getKeyCode()==KeyEvent.KEYCODE_ENTER) {
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Lifecycle collection runs only between onResume and onPause.
        Config.collectLifecycleData(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        Config.pauseCollectingLifecycleData();
    }
}
