package com.emc.mobileapps.elabnavigator.net.request;

import android.util.Log;

import com.emc.mobileapps.elabnavigator.net.OkHttpNet;
import com.emc.mobileapps.elabnavigator.net.callback.AbsCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A request being built: headers and tag are chained (each returns the concrete request type), then
 * {@link #execute(AbsCallback)} sends it asynchronously on the shared client.
 */
public abstract class BaseRequest<R extends BaseRequest<R>> {
    public static final String TAG = BaseRequest.class.getSimpleName();

    protected final String url;
    /**
     * Headers and tag build up here until build() adds the URL and the method.
     */
    protected final Request.Builder builder = new Request.Builder();

    protected BaseRequest(String url) {
        this.url = url;
    }

    /**
     * The self-type R keeps chained calls on the concrete type, as in post(url).headers(k,
     * v).upJson(json).
     */
    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        // A null value skips the header instead of failing, because OkHttp rejects null header
        // values.
        if (value == null) {
            Log.d(TAG, "header " + key + " has no value; not sent");
        } else {
            // Replaces any earlier value set for the same name.
            builder.header(key, value);
        }
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        builder.tag(tag);
        return (R) this;
    }

    /** Sets the HTTP method (and body) of the request. */
    protected abstract void method(Request.Builder builder);

    public Request build() {
        builder.url(url);
        // method() runs last, so a body request picks up whatever upJson set before execute.
        method(builder);
        return builder.build();
    }

    /** Enqueues the request; the callback is told the outcome on the main thread. */
    public void execute(final AbsCallback<?> callback) {
        Request request = build();
        OkHttpNet.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "request failed: " + call.request().url() + " " + e);
                callback.deliverFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                callback.deliverResponse(call, response);
            }
        });
    }
}
