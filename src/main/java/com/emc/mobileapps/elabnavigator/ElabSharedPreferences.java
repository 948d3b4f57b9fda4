package com.emc.mobileapps.elabnavigator;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The app's stored session and dates, kept in the default shared preferences.
 */
public class ElabSharedPreferences {

    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_APP_ACCESS_DATE = "app_access_date";
    private static final String KEY_FEEDBACK_SUBMITTED_DATE = "feedback_submitted_date";
    private static final String KEY_FIRST_LAUNCH = "isFirstLaunch";

    private final SharedPreferences mPreferences;

    public ElabSharedPreferences(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getSavedDiasToken() {
        // This is null if nothing was ever stored, and again after clearSession.
        return mPreferences.getString(KEY_ACCESS_TOKEN, null);
    }

    public void setSavedDiasToken(String token) {
        // apply() updates the in-memory values at once but writes to disk later. A read right
        // after this sees the new token.
        mPreferences.edit().putString(KEY_ACCESS_TOKEN, token).apply();
    }

    public String getRefreshToken() {
        return mPreferences.getString(KEY_REFRESH_TOKEN, null);
    }

    public void setRefreshToken(String refreshToken) {
        mPreferences.edit().putString(KEY_REFRESH_TOKEN, refreshToken).apply();
    }

    /**
     * Removes the saved DIAS access and refresh tokens (logout).
     */
    public void clearSession() {
        // Both tokens go in one edit. The access date, feedback date and first-launch flag survive
        // logout.
        mPreferences.edit().remove(KEY_ACCESS_TOKEN).remove(KEY_REFRESH_TOKEN).apply();
    }

    public String getAppAccessDate() {
        return mPreferences.getString(KEY_APP_ACCESS_DATE, null);
    }

    public void saveAppAccessDate(String date) {
        mPreferences.edit().putString(KEY_APP_ACCESS_DATE, date).apply();
    }

    public String getFeedbackSubmittedDate() {
        return mPreferences.getString(KEY_FEEDBACK_SUBMITTED_DATE, null);
    }

    /**
     * Saves when feedback was submitted; the access date moves along with it, so the weekly prompt counts from here.
     */
    public void saveFeedbackSubmittedDate(String date) {
        // One edit, so the two dates are never saved apart from each other.
        mPreferences.edit().putString(KEY_FEEDBACK_SUBMITTED_DATE, date).putString(KEY_APP_ACCESS_DATE, date).apply();
    }

    /**
     * True until the walkthrough has been shown (cleared by SharedPreferenceWrapper.save(ctx, "isFirstLaunch", false)).
     */
    public boolean isInitialAppLaunch() {
        // This defaults to true when the key was never written, as on a fresh install or after app
        // data is cleared.
        return mPreferences.getBoolean(KEY_FIRST_LAUNCH, true);
    }
}
