// Stand-in for Dell's DellLytics usage-analytics SDK (com.dell.delllytics, not on any public registry).
// Keeps logged events in a process-wide queue; syncing "uploads" them to the log and empties the queue.
package com.dell.delllytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DellLytics {

    private static final String TAG = "DellLytics";

    private static final List<JSONObject> loggedEvents = new ArrayList<>();
    private static String registeredToken;

    private final Context mContext;

    public DellLytics(Context context) {
        mContext = context;
    }

    /**
     * Registers this app installation with the user's DIAS token; needed before events can be synced.
     */
    public void initializeAndRegister(String diasToken) {
        synchronized (loggedEvents) {
            if (TextUtils.isEmpty(diasToken)) {
                Log.w(TAG, "initializeAndRegister: no DIAS token, not registered");
                return;
            }
            registeredToken = diasToken;
        }
        Log.d(TAG, "registered " + mContext.getPackageName());
    }

    public void logEvent(JSONObject event) {
        synchronized (loggedEvents) {
            loggedEvents.add(event);
        }
        Log.d(TAG, "logEvent: " + event);
    }

    /**
     * Sends every queued event; without a registration the events stay queued.
     */
    public void syncAllLoggedEvents() {
        synchronized (loggedEvents) {
            if (registeredToken == null) {
                Log.w(TAG, "syncAllLoggedEvents: not registered, " + loggedEvents.size() + " events kept");
                return;
            }
            for (JSONObject event : loggedEvents) {
                Log.d(TAG, "sync: " + event);
            }
            Log.d(TAG, "synced " + loggedEvents.size() + " events for " + mContext.getPackageName());
            loggedEvents.clear();
        }
    }
}
