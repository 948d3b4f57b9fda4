package com.emc.mobileapps.elabnavigator.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission check that tells apart a first ask, an earlier denial and a permanent denial.
 */
public class PermissionUtil {

    public interface PermissionAskListener {
        // never asked before: ask now
        void onNeedPermission();

        // denied before, may be asked again
        void onPermissionPreviouslyDenied();

        // denied with "don't ask again": only the app settings can grant it
        void onPermissionDisabled();

        void onPermissionGranted();
    }

    /**
     * Order matters. Granted comes first. Then the rationale check, which is true only after a
     * denial without "don't ask again". Then the stored asked flag.
     */
    public static void checkPermission(Context context, String permission, PermissionAskListener listener) {
        if (isPermissionGranted(context, permission)) {
            listener.onPermissionGranted();
        } else if (context instanceof Activity
                && ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
            listener.onPermissionPreviouslyDenied();
        } else if (!PreferencesHelper.isPermissionAsked(context, permission)) {
            // The flag is saved before asking. A later call that finds the permission still denied
            // and no rationale reads it as permanently denied.
            PreferencesHelper.setPermissionAsked(context, permission);
            listener.onNeedPermission();
        } else {
            listener.onPermissionDisabled();
        }
    }

    // From Android 13 (API 33) WRITE_EXTERNAL_STORAGE can no longer be granted and is not needed for the app's
    // own files, so it counts as granted there.
    private static boolean isPermissionGranted(Context context, String permission) {
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
