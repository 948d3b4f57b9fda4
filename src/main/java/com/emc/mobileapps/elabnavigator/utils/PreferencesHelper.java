/*
 * Reads and writes a few values in one private SharedPreferences file. Every write uses apply,
 * which updates memory at once and writes to disk in the background, so a read right after a write
 * already sees the new value.
 */
package com.emc.mobileapps.elabnavigator.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small app state: when the app went to the background, the login type and result, and the permissions asked for.
 */
public class PreferencesHelper {

    private static final String PREFERENCES_NAME = "elab_navigator_preferences";

    private static final String KEY_APP_STOP_TIME = "app_stop_time";
    private static final String KEY_LOGIN_TYPE = "login_type";
    private static final String KEY_LOGIN_SUCCESS = "login_success";
    /**
     * This prefix is joined with the permission name to give one flag per permission, e.g.
     * permission_asked_android.permission.CAMERA.
     */
    private static final String KEY_PERMISSION_ASKED = "permission_asked_";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void setAppStopTime(Context context, long time) {
        getPreferences(context).edit().putLong(KEY_APP_STOP_TIME, time).apply();
    }

    public static boolean getLoginType(Context context) {
        // Gives false when nothing has been stored yet.
        return getPreferences(context).getBoolean(KEY_LOGIN_TYPE, false);
    }

    public static void setLoginSuccess(Context context, boolean success) {
        getPreferences(context).edit().putBoolean(KEY_LOGIN_SUCCESS, success).apply();
    }

    public static boolean isPermissionAsked(Context context, String permission) {
        // Stays false until setPermissionAsked has run for the same permission string.
        // PermissionUtil uses this to tell a first request from a permanent denial when the
        // platform shows no rationale.
        return getPreferences(context).getBoolean(KEY_PERMISSION_ASKED + permission, false);
    }

    public static void setPermissionAsked(Context context, String permission) {
        getPreferences(context).edit().putBoolean(KEY_PERMISSION_ASKED + permission, true).apply();
    }
}
