package com.crittercism.internal;

/**
 * The response to an {@link HttpRequest}: its status code and body, or the error that prevented it.
 */
public final class HttpResponse {
    public final int statusCode;
    public final byte[] body;
    public final String error;

    /**
     * statusCode is -1 exactly when error is set; body may be null even with a status code.
     */
    public HttpResponse(int statusCode, byte[] body, String error) {
        this.statusCode = statusCode;
        this.body = body;
        this.error = error;
    }
}
