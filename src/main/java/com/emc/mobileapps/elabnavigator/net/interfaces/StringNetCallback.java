package com.emc.mobileapps.elabnavigator.net.interfaces;

import android.content.Context;
import android.util.Log;

import com.emc.mobileapps.elabnavigator.R;
import com.emc.mobileapps.elabnavigator.net.callback.AbsCallback;
import com.emc.mobileapps.elabnavigator.net.utils.ToastUitl;

import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Callback that receives the body as text. HTTP 400 goes to {@link #onError(Call, Response, Exception)},
 * every other response (401 included) to {@link #onSuccess(String, Call, Response)}; a request that got
 * no response goes to onError with a null response.
 */
public abstract class StringNetCallback extends AbsCallback<String> {
    public static final String TAG = StringNetCallback.class.getSimpleName();

    protected Context mContext;

    public StringNetCallback(Context context) {
        mContext = context;
    }

    public abstract void onSuccess(String result, Call call, Response response);

    /** Tells the user that the request failed (a toast: the context may be the application's). */
    @Override
    public void onError(Call call, Response response, Exception e) {
        Log.d(TAG, "onError: " + (response != null ? response.code() + " " + response.message() : String.valueOf(e)));
        // A null response means OkHttp reported an IOException and no answer arrived.
        if (response == null) {
            ToastUitl.showShort(mContext, R.string.null_response);
        } else {
            String message = response.message();
            // Example: a 503 with message "Service Unavailable" shows "Request failed (503 Service
            // Unavailable)".
            ToastUitl.showShort(mContext, "Request failed (" + response.code()
                    + (message == null || message.isEmpty() ? "" : " " + message) + ")");
        }
    }

    @Override
    protected String convertResponse(Response response) throws Exception {
        ResponseBody body = response.body();
        // Read in full on the worker thread, before AbsCallback closes the response; a missing
        // body gives "" rather than null.
        return body != null ? body.string() : "";
    }

    @Override
    protected void onResponse(String result, Call call, Response response) {
        // Only 400 is treated as an error here; 401 and 5xx reach onSuccess, which must check
        // response.code() itself.
        if (response.code() == HttpURLConnection.HTTP_BAD_REQUEST) {
            onError(call, response, new Exception("HTTP 400 " + result));
        } else {
            onSuccess(result, call, response);
        }
    }
}
