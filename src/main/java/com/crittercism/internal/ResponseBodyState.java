/*
 * Header state for responses that uses the request method and the status code, along with the
 * headers, to decide how the response body is read.
 */
package com.crittercism.internal;

import java.net.HttpURLConnection;

public final class ResponseBodyState extends HeaderParseState {
    private int statusCode;

    public ResponseBodyState(ParseState prevState, int statusCode) {
        super(prevState);
        this.statusCode = statusCode;
    }

    @Override
    protected final ParseState createBodyState() {
        // HEAD responses and 1xx, 204 and 304 statuses carry no body whatever the headers say, so
        // the headers are consulted only after this check.
        boolean skipContent = host.getMethod().equals("HEAD")
                              || (statusCode >= 100 && statusCode <= 199)
                              || statusCode == HttpURLConnection.HTTP_NO_CONTENT
                              || statusCode == HttpURLConnection.HTTP_NOT_MODIFIED;

        if (skipContent) {
            host.setCurrentState(getNextState());
            return host.getCurrentState();
        }

        if (chunked) {
            return new ChunkedBodyState(this);
        }

        // A Content-Length of 0 ends the message at once; chunked encoding, checked above, takes
        // priority over any length.
        if (hasContentLength) {
            if (contentLength > 0) {
                return new FixedLengthBodyState(this, contentLength);
            } else {
                host.setCurrentState(getNextState());
                return host.getCurrentState();
            }
        }

        // A CONNECT response with neither a length nor chunking has no body to read; any other
        // such response is read until the connection closes.
        if (host.getMethod().equals("CONNECT")) {
            host.setCurrentState(getNextState());
            return host.getCurrentState();
        }

        return new UntilCloseBodyState(this);
    }
}
