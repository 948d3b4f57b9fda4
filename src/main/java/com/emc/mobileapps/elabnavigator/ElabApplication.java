package com.emc.mobileapps.elabnavigator;

import android.app.Application;
import android.util.Log;

import com.adobe.mobile.Config;
import com.crittercism.app.Crittercism;
import com.crittercism.app.CrittercismConfig;
import com.emc.mobileapps.elabnavigator.net.HttpUtils;
import com.emc.mobileapps.elabnavigator.net.OkHttpNet;
import com.emc.mobileapps.elabnavigator.user_details.LoggedInUserModel;
import com.emc.mobileapps.elabnavigator.user_details.UserInfo;
import com.emc.mobileapps.elabnavigator.utils.MonitorUtil;

import java.util.Date;

/**
 * Application class: initialises the HTTP layer, analytics and monitoring, and holds the signed-in user's session.
 */
public class ElabApplication extends Application {

    private static final String TAG = ElabApplication.class.getSimpleName();

    private static ElabApplication instance;
    private static ElabSharedPreferences elabSharedPreferences;
    private static boolean activityVisible;

    private static UserInfo userInfo;
    private static LoggedInUserModel loggedInUserModel;
    private static String badgeInfo;
    private static String accessToken;

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set first, so getInstance() already returns this application while the rest of
        // onCreate runs.
        instance = this;
        // This must exist before the access-date check below, which reads and writes through it.
        elabSharedPreferences = new ElabSharedPreferences(this);
        // a new application starts without a signed-in user in memory
        activityVisible = false;
        userInfo = null;
        loggedInUserModel = null;
        badgeInfo = null;
        accessToken = null;

        // Same endpoints as BaseActivity.refreshBaseURL(), so a restored process has them too
        HttpUtils.setkey(AppConstants.API_KEY);
        HttpUtils.setUrl(AppConstants.API_BASE_URL);
        OkHttpNet.init(this);

        // App analytics and monitoring
        Config.setContext(this);
        Crittercism.initialize(this, AppConstants.CRITTERCISM_APP_ID, new CrittercismConfig());
        MonitorUtil.logMonitoringStartEvent("user_log_in_flow");

        // The access date stays at the first access until feedback has been submitted; from then on each start
        // records the current date, so BaseMainActivity asks again a week after the last feedback.
        if (elabSharedPreferences.getAppAccessDate() == null || elabSharedPreferences.getFeedbackSubmittedDate() != null) {
            // The date is stored in ElabUtils' yyyy-MM-dd'T'HH:mm:ss.SSS pattern, in device local
            // time. getDaysDifference reads it back with that pattern.
            elabSharedPreferences.saveAppAccessDate(ElabUtils.getDate(new Date()));
        }
        Log.d(TAG, "App access date: " + elabSharedPreferences.getAppAccessDate());
    }

    public static ElabApplication getInstance() {
        return instance;
    }

    public static ElabSharedPreferences getElabSharedPreferences() {
        return elabSharedPreferences;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static boolean isConnectivityAvailable() {
        // This gives false if onCreate has not run yet, because isInternetConnected treats a null
        // context as offline.
        return ElabUtils.isInternetConnected(instance);
    }

    /**
     * The key sent in the "apikey" header: the one HttpUtils.setkey stored.
     */
    public static String getUserClientId() {
        return HttpUtils.client_id;
    }

    public static void setAccessToken(String token) {
        // This is only the in-memory copy. The copy that survives restarts is the one
        // ElabSharedPreferences.setSavedDiasToken writes.
        accessToken = token;
    }

    public static void setBadgeInfo(String badge) {
        badgeInfo = badge;
    }

    public static String getBadgeInfo() {
        return badgeInfo;
    }

    public static void setUserInfo(UserInfo info) {
        userInfo = info;
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public static void setLoggedInUserModel(LoggedInUserModel model) {
        loggedInUserModel = model;
    }
}
