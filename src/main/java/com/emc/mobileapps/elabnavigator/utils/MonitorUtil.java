/*
 * Thin static wrappers over Crittercism. A breadcrumb is also written to logcat, and each
 * user-flow helper passes its flow name to the matching begin, end, fail or cancel call.
 */
package com.emc.mobileapps.elabnavigator.utils;

import android.util.Log;

import com.crittercism.app.Crittercism;

/**
 * Crittercism (Apteligent) monitoring: breadcrumbs and user flows.
 */
public class MonitorUtil {

    private static final String TAG = MonitorUtil.class.getSimpleName();

    public static void logBreadcrumb(String breadcrumb) {
        Log.d(TAG, "breadcrumb: " + breadcrumb);
        Crittercism.leaveBreadcrumb(breadcrumb);
    }

    public static void logMonitoringStartEvent(String userflow) {
        Crittercism.beginUserflow(userflow);
    }

    public static void logMonitoringEndEvent(String userflow) {
        Crittercism.endUserflow(userflow);
    }

    public static void logMonitoringFailEvent(String userflow) {
        Crittercism.failUserflow(userflow);
    }

    public static void logMonitoringCancelEvent(String userflow) {
        Crittercism.cancelUserflow(userflow);
    }

    /**
     * These make the same calls as logMonitoringStartEvent and logMonitoringEndEvent. Both pairs
     * act on one flow when given the same name; for example, the test starts download here and
     * fails it with logMonitoringFailEvent.
     */
    public static void logApteligentStartEvent(String userflow) {
        Crittercism.beginUserflow(userflow);
    }

    public static void logApteligentEndEvent(String userflow) {
        Crittercism.endUserflow(userflow);
    }
}
