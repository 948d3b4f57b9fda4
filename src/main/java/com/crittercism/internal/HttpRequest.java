/*
 * Holds one outgoing HTTP request and sends it synchronously through HttpURLConnection. execute
 * logs the request, writes any body, reads the whole response or error body into an HttpResponse,
 * then logs the response. Any IOException becomes a response with status -1 and the exception text
 * instead of being thrown, so callers check statusCode and error rather than catching.
 */
package com.crittercism.internal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * A request the library sends itself.
 */
public class HttpRequest {
    /**
     * The same 15000 ms limit applies separately to connecting and to each read wait. A timeout
     * surfaces as an IOException and so as status -1.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    public final String method;
    public final URL url;
    public final Map<String, String> headers;
    public final byte[] body;

    public HttpRequest(String method, URL url, Map<String, String> headers, byte[] body) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.body = body;
    }

    /**
     * Sends the request and reads the whole response. A failure gives a response with status code -1 and an error.
     */
    public HttpResponse execute() {
        CrittercismLog.logRequest(this);
        HttpResponse response;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(method);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                connection.setDoOutput(true);
                // Fixed-length streaming sends the length up front and streams the body without
                // buffering it, so exactly body.length bytes must be written.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int statusCode = connection.getResponseCode();
            // From 400 upward the body is on the error stream, where getInputStream would throw.
            // getErrorStream can return null, and then the response body is null.
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            response = new HttpResponse(statusCode, in != null ? FileUtils.readBytes(in) : null, null);
        } catch (IOException e) {
            response = new HttpResponse(-1, null, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        CrittercismLog.logResponse(url, response);
        return response;
    }
}
