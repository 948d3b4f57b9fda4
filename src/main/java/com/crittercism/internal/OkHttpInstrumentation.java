/*
 * Returns a copy of an OkHttp client with an application interceptor that times each call from
 * before proceeding until the response returns. It then writes a one-line debug log of the
 * outcome. A failure is logged with the code a StatusResult gives for the exception and then
 * rethrown, so the caller still sees the original IOException.
 */
package com.crittercism.internal;

import com.crittercism.app.NetworkInstrumentation;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Adds an interceptor to an OkHttp client that logs each call: method, URL, status code, latency and size, or the
 * result code of the error that failed it.
 */
public final class OkHttpInstrumentation extends NetworkInstrumentation {

    @Override
    public OkHttpClient instrumentClient(OkHttpClient httpClient) {
        // newBuilder leaves the passed client unchanged. Only the returned client runs the
        // interceptor.
        return httpClient.newBuilder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                long start = Clock.INSTANCE.currentTime();
                try {
                    Response response = chain.proceed(request);
                    ResponseBody body = response.body();
                    CrittercismLog.publicDebug("network: " + request.method() + " " + request.url()
                            + " -> " + response.code() + ", " + (Clock.INSTANCE.currentTime() - start) + " ms, "
                            + (body != null ? body.contentLength() : -1) + " bytes");
                    return response;
                } catch (IOException e) {
                    StatusResult status = new StatusResult(e);
                    CrittercismLog.publicDebug("network: " + request.method() + " " + request.url()
                            + " failed, result code " + status.code + ", " + (Clock.INSTANCE.currentTime() - start)
                            + " ms");
                    throw e;
                }
            }
        }).build();
    }
}
