/*
 * Sends screen views and named user actions to Adobe Mobile Analytics, each with a freshly built
 * context-data map that carries the app name and a screen. The four public query and preference
 * track methods funnel into trackAction with fixed action names. trackState and trackAction each
 * log the hit at debug level before sending it.
 */
package com.emc.mobileapps.elabnavigator.analytics;

import android.content.Context;
import android.util.Log;

import com.adobe.mobile.Analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Adobe Mobile analytics: screen states and user actions of E-Lab Navigator.
 */
public class ElabAnalytics {

    private static final String TAG = ElabAnalytics.class.getSimpleName();

    private static final String APP_NAME = "E-Lab Navigator";

    public static final String ACTION_SAVE_QUERY = "Save Query";
    public static final String ACTION_CREATE_QUERY = "Create Query";
    public static final String ACTION_EDIT_QUERY = "Edit Query";
    public static final String ACTION_UPDATE_PREFERENCE = "Simple Support Matrices";

    private static final String KEY_APP_NAME = "elab.appName";
    private static final String KEY_SCREEN = "elab.screen";
    private static final String KEY_ACTION = "elab.action";

    /**
     * Tracks a screen being shown.
     */
    public static void trackState(Context context, String screenName) {
        Map<String, Object> contextData = contextData(context);
        // Replaces the activity class name that contextData put under the same key, so a state hit
        // reports the given screen name.
        contextData.put(KEY_SCREEN, screenName);
        Log.d(TAG, "trackState: " + screenName);
        Analytics.trackState(screenName, contextData);
    }

    public static void trackSaveQuery(Context context) {
        trackAction(context, ACTION_SAVE_QUERY);
    }

    public static void trackCreateQuery(Context context) {
        trackAction(context, ACTION_CREATE_QUERY);
    }

    public static void trackEditQuery(Context context) {
        trackAction(context, ACTION_EDIT_QUERY);
    }

    public static void trackUpdatePreference(Context context) {
        trackAction(context, ACTION_UPDATE_PREFERENCE);
    }

    private static void trackAction(Context context, String action) {
        Map<String, Object> contextData = contextData(context);
        // Action hits keep the caller's class name as the screen, or carry no screen at all when
        // context is null.
        contextData.put(KEY_ACTION, action);
        Log.d(TAG, "trackAction: " + action);
        Analytics.trackAction(action, contextData);
    }

    // Context data common to every hit: the app and the screen (activity) it came from
    private static Map<String, Object> contextData(Context context) {
        // A new map for each call, so values put by one hit never reach another.
        Map<String, Object> contextData = new HashMap<>();
        contextData.put(KEY_APP_NAME, APP_NAME);
        if (context != null) {
            contextData.put(KEY_SCREEN, context.getClass().getSimpleName());
        }
        return contextData;
    }
}
