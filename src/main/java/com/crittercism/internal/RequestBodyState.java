/*
 * Header state for requests: once the headers end it picks a chunked body, a fixed-length body
 * when Content-Length is positive, or else no body.
 */
package com.crittercism.internal;

public final class RequestBodyState extends HeaderParseState {
    public RequestBodyState(ParseState prevState) {
        super(prevState);
    }

    @Override
    protected final ParseState createBodyState() {
        if (chunked) {
            return new ChunkedBodyState(this);
        }

        if (hasContentLength && contentLength > 0) {
            return new FixedLengthBodyState(this, contentLength);
        }

        // With no body, the host moves straight to its stored next state.
        host.setCurrentState(getNextState());
        return host.getCurrentState();
    }
}
