/*
 * Holds the app id and the app version, both fixed when the object is built. It reads the OS
 * version, device model, locale and network type fresh on each call, so a ClientState built later
 * gets the values current at that moment.
 */
package com.crittercism.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import com.crittercism.app.CrittercismConfig;

import java.util.Locale;

/**
 * The app and device that events happen in.
 */
public final class AppContext {
    public final String appId;
    public final AppVersion appVersion;
    private final Context context;

    public AppContext(Context context, String appId, CrittercismConfig config) {
        // Falls back to the given context when getApplicationContext() returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
        this.appVersion = new AppVersion(this.context, config);
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getLocale() {
        return Locale.getDefault().toString();
    }

    public NetworkType getNetworkType() {
        // The connectivity service is looked up on every call, so each snapshot reflects the
        // network at that moment.
        return NetworkType.fromConnectivity(
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
    }
}
