package com.emc.mobileapps.elabnavigator.net.interfaces;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.emc.mobileapps.elabnavigator.net.utils.ToastUitl;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Listener of the HttpUtils requests. The default failure handling tells the user with a toast, so it
 * works with the application context too.
 */
public abstract class OnNetResponseListener {
    public static final String TAG = OnNetResponseListener.class.getSimpleName();

    /**
     * @param json     the parsed body, or null when the body is empty (or for a delete)
     * @param response the raw body
     */
    public abstract void onNetDataResponse(JSONObject json, String response);

    /**
     * The request failed: no connection (code 0, "No Internet"), HTTP 400 (already reported by HttpUtils),
     * HTTP 401 (callers renew the token) or another error with its message.
     */
    public void onNetFailResponse(Context context, String msg, int code) {
        Log.d(TAG, "onNetFailResponse: code=" + code + " msg=" + msg);
        // A message takes precedence over the code, so onNetErrorResponse shows the server's body
        // as it is.
        if (!TextUtils.isEmpty(msg)) {
            ToastUitl.showShort(context, msg);
        } else if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            ToastUitl.showShort(context, "Session expired, please sign in again");
        } else if (code != HttpURLConnection.HTTP_BAD_REQUEST) {
            ToastUitl.showShort(context, code > 0 ? "Request failed (" + code + ")" : "Request failed");
        }
    }

    /** The server answered with an error body. */
    public void onNetErrorResponse(Context context, String response) {
        // Code 0 means that an empty error body ends in the plain "Request failed" toast.
        onNetFailResponse(context, response, 0);
    }
}
