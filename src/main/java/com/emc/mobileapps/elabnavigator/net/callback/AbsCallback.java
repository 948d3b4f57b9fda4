package com.emc.mobileapps.elabnavigator.net.callback;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Base of the callbacks given to {@code execute(..)}: the response is read on OkHttp's thread by
 * {@link #convertResponse(Response)}, then {@link #onResponse(Object, Call, Response)} or
 * {@link #onError(Call, Response, Exception)} runs on the main thread.
 */
public abstract class AbsCallback<T> {
    public static final String TAG = AbsCallback.class.getSimpleName();

    /** Reads what the callback needs from the response (worker thread). */
    protected abstract T convertResponse(Response response) throws Exception;

    /** Routes a received response to the subclass's callbacks (main thread). */
    protected abstract void onResponse(T result, Call call, Response response);

    /** The request failed: {@code response} is null when no response was received. */
    public abstract void onError(Call call, Response response, Exception e);

    /** Called by the request with the response received (OkHttp's thread). */
    public void deliverResponse(final Call call, final Response response) {
        T result;
        try {
            // Runs on OkHttp's thread, so reading the body here does not block the UI.
            result = convertResponse(response);
        } catch (final Exception e) {
            Log.d(TAG, "could not read the response of " + call.request().url() + ": " + e);
            // Closed before onError runs: the main-thread callbacks still get the code and
            // headers, but the body can no longer be read.
            response.close();
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    onError(call, response, e);
                }
            });
            return;
        }
        // Closed on success as well, so the connection is released whatever the subclass does with
        // the result.
        response.close();
        final T converted = result;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onResponse(converted, call, response);
            }
        });
    }

    /** Called by the request when no response was received (OkHttp's thread). */
    public void deliverFailure(final Call call, final IOException e) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onError(call, null, e);
            }
        });
    }

    private static void runOnMainThread(Runnable runnable) {
        // Runnables posted to the main looper run in the order they were posted.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
