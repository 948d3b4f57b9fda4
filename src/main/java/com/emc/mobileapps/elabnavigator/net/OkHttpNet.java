package com.emc.mobileapps.elabnavigator.net;

import android.content.Context;
import android.util.Log;

import com.emc.mobileapps.elabnavigator.net.request.DeleteRequest;
import com.emc.mobileapps.elabnavigator.net.request.GetRequest;
import com.emc.mobileapps.elabnavigator.net.request.PostRequest;
import com.emc.mobileapps.elabnavigator.net.request.PutRequest;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Static entry point of the app's HTTP layer: holds the application context and the one OkHttpClient
 * that every request of the app goes through (OkHttpNet's own requests, Retrofit and the DIAS calls).
 */
public class OkHttpNet {
    public static final String TAG = OkHttpNet.class.getSimpleName();

    /** System property that points every request at another server (scheme, host and port only). */
    public static final String SERVER_URL_PROPERTY = "elab.server.url";

    /**
     * Held statically, so init stores the application context when there is one, not an activity
     * the field would keep alive.
     */
    private static Context sContext;
    /**
     * Created lazily under the class lock, so every request shares one client, one connection pool
     * and the interceptor.
     */
    private static OkHttpClient sOkHttpClient;

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (sOkHttpClient == null) {
            sOkHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new ServerUrlInterceptor())
                    .build();
        }
        return sOkHttpClient;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static DeleteRequest delete(String url) {
        return new DeleteRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static PutRequest put(String url) {
        return new PutRequest(url);
    }

    /**
     * Rewrites scheme, host and port of each request to the server named by {@link #SERVER_URL_PROPERTY}
     * (path and query stay). The property is read for every request; when it is not set the request is
     * sent unchanged.
     */
    private static class ServerUrlInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Read per request: setting or clearing the property takes effect on the next call
            // without rebuilding the client.
            String serverUrl = System.getProperty(SERVER_URL_PROPERTY);
            // A blank or whitespace-only value counts as unset.
            if (serverUrl != null && !serverUrl.trim().isEmpty()) {
                HttpUrl server = HttpUrl.parse(serverUrl.trim());
                // HttpUrl.parse returns null for text that is not an http or https URL; the
                // request then goes out unchanged.
                if (server == null) {
                    Log.d(TAG, "Ignoring malformed " + SERVER_URL_PROPERTY + ": " + serverUrl);
                } else {
                    HttpUrl url = request.url().newBuilder()
                            .scheme(server.scheme())
                            .host(server.host())
                            .port(server.port())
                            .build();
                    request = request.newBuilder().url(url).build();
                }
            }
            return chain.proceed(request);
        }
    }
}
