/*
 * Wraps a subclass's OkHttpClient instrumentation so that a null client, or any failure inside
 * instrumentClient, leaves the caller with the same client it passed in. ThreadDeath is still
 * rethrown.
 */
package com.crittercism.app;

import com.crittercism.internal.CrittercismLog;

import okhttp3.OkHttpClient;

public abstract class NetworkInstrumentation {
    public OkHttpClient instrumentOkHttpClient(OkHttpClient httpClient) {
        if (httpClient == null) {
            CrittercismLog.warn("OkHttpClient was null; skipping instrumentation");
            return httpClient;
        }

        try {
            return this.instrumentClient(httpClient);
        } catch (ThreadDeath t) {
            throw t;
        } catch (Throwable e) {
            // Swallow all throwables so as to not interfere with OkHttpClient.
            CrittercismLog.logSafely(e);
        }

        // return the original (uninstrumented) httpClient
        return httpClient;
    }

    public abstract OkHttpClient instrumentClient(OkHttpClient httpClient);
}
