/*
 * Maps the device's active network to mobile, Wi-Fi, unknown or not connected, looking up the
 * connection type in a table that holds only the mobile and Wi-Fi types.
 */
package com.crittercism.internal;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.SparseArray;

public enum NetworkType {
    MOBILE(ConnectivityManager.TYPE_MOBILE),
    WIFI(ConnectivityManager.TYPE_WIFI),
    UNKNOWN(2),
    NOT_CONNECTED(3);

    private static SparseArray<NetworkType> typeByCode = new SparseArray<NetworkType>();

    static {
        typeByCode.put(ConnectivityManager.TYPE_MOBILE, MOBILE);
        typeByCode.put(ConnectivityManager.TYPE_WIFI, WIFI);
    }

    private int code;
    NetworkType(int code) {
        this.code = code;
    }

    public static NetworkType fromConnectivity(ConnectivityManager manager) {
        if (manager == null) {
            return UNKNOWN;
        }

        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not connected, gives NOT_CONNECTED before any type
        // lookup.
        if (info == null || !info.isConnected()) {
            return NOT_CONNECTED;
        }

        // Any type other than mobile or Wi-Fi, such as ethernet, is absent from the table and maps
        // to UNKNOWN.
        NetworkType result = typeByCode.get(info.getType());
        if (result == null) {
            return UNKNOWN;
        } else {
            return result;
        }
    }
}
