/*
 * Packs the eight given fields into a JSONObject under fixed keys and passes it to a new
 * DellLytics instance built on the application object. A new instance is created for every event.
 */
package com.emc.mobileapps.elabnavigator.utils;

import android.util.Log;

import com.dell.delllytics.DellLytics;
import com.emc.mobileapps.elabnavigator.ElabApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records usage events (screen loads, clicks, network calls) with DellLytics.
 */
public class DellLyticsUtil {

    private static final String TAG = DellLyticsUtil.class.getSimpleName();

    public static void logEvent(int eventId, String action, String viewName, String dateTime, int statusCode,
                                String statusMessage, float durationSeconds, String status) {
        JSONObject event = new JSONObject();
        try {
            event.put("eventId", eventId);
            event.put("action", action);
            event.put("viewName", viewName);
            event.put("dateTime", dateTime);
            event.put("statusCode", statusCode);
            event.put("statusMessage", statusMessage);
            // The value is stored under the key duration, in seconds as the parameter says.
            event.put("duration", durationSeconds);
            event.put("status", status);
        } catch (JSONException e) {
            Log.e(TAG, "logEvent: " + e.getMessage());
            return;
        }
        new DellLytics(ElabApplication.getInstance()).logEvent(event);
    }
}
