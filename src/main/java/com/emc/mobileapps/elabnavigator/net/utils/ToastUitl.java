/*
 * Shows short toasts from callers that may hold no context, such as network callbacks, falling
 * back to the context OkHttpNet.init stored.
 */
package com.emc.mobileapps.elabnavigator.net.utils;

import android.content.Context;
import android.widget.Toast;

import com.emc.mobileapps.elabnavigator.net.OkHttpNet;

/** Short toasts; a null context falls back to the application context. */
public class ToastUitl {

    public static void showShort(Context context, String message) {
        Context ctx = context != null ? context : OkHttpNet.getContext();
        // Without any context (init never called) or without text, the toast is skipped instead of
        // failing.
        if (ctx == null || message == null) {
            return;
        }
        Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The resource id is resolved by the chosen context.
     */
    public static void showShort(Context context, int resId) {
        Context ctx = context != null ? context : OkHttpNet.getContext();
        if (ctx == null) {
            return;
        }
        Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
    }
}
