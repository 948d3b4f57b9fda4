/*
 * Builds the version reported for the app in a fixed order: the defaults are replaced by the
 * package's own version name and code, then the config's custom name is applied, then the optional
 * code suffix.
 */
package com.crittercism.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.crittercism.app.CrittercismConfig;

public final class AppVersion {
    public String versionName = "1.0";
    public int versionCode = 0;

    public AppVersion(Context context, CrittercismConfig config){
        // If the package lookup fails, the defaults "1.0" and 0 stay in place.
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pkgInfo.versionName;
            versionCode = pkgInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        String overrideVersionName = config.getCustomVersionName();
        if (overrideVersionName != null && overrideVersionName.length() > 0 ) {
            versionName = overrideVersionName;
        }

        // Runs after the override, so a custom name "beta" with code 7 becomes "beta-7".
        if (config.isVersionCodeToBeIncludedInVersionString()) {
            versionName = versionName + "-" + Integer.toString(versionCode);
        }
    }
}
