/*
 * Builds one Retrofit lazily and hands the same one to every caller; each call's relative path is
 * resolved against BASE_URL, goes through the shared client and its server-rewriting interceptor,
 * and has its JSON body turned into objects by Gson.
 */
package com.emc.mobileapps.elabnavigator.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit instance of the simple support matrices service; it shares OkHttpNet's client and
 * delivers its callbacks on the main thread.
 */
public class RetrofitInstance {
    /**
     * Retrofit resolves relative endpoint paths against this, so the trailing slash keeps "v1" in
     * every request path.
     */
    public static final String BASE_URL = "https://gateway.example/PROD/elab-navigator/v1/";

    private static Retrofit retrofit;

    /**
     * Synchronized so that two threads calling first at once cannot build two instances.
     */
    public static synchronized Retrofit getRetrofitInstance() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(OkHttpNet.getOkHttpClient())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            // Callbacks can touch views, since each one is posted to the main
                            // looper.
                            new Handler(Looper.getMainLooper()).post(command);
                        }
                    })
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
