package com.emc.mobileapps.elabnavigator.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Describes the current connection.
 */
public class NetworkUtility {

    public static final String WIFI_ENABLED = "Wifi enabled";
    public static final String MOBILE_DATA_ENABLED = "Mobile data enabled";
    public static final String CONNECTED = "Connected to Internet";
    public static final String NOT_CONNECTED = "Not Connected to Internet";

    public static String getConnectivityStatusString(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return NOT_CONNECTED;
        }
        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            return WIFI_ENABLED;
        }
        if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            return MOBILE_DATA_ENABLED;
        }
        return CONNECTED;
    }
}
