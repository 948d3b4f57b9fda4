/*
 * Maps ElabUtils.isInternetConnected to one of the two fixed strings below; a caller checking the
 * result should compare it against these constants.
 */
package com.emc.mobileapps.elabnavigator.utils;

import android.content.Context;

import com.emc.mobileapps.elabnavigator.ElabUtils;

/**
 * Describes the current connection.
 */
public class NetworkUtility {

    public static final String CONNECTED = "Connected to Internet";
    public static final String NOT_CONNECTED = "Not Connected to Internet";

    public static String getConnectivityStatusString(Context context) {
        return ElabUtils.isInternetConnected(context) ? CONNECTED : NOT_CONNECTED;
    }
}
