/*
 * First state of a request: parses the request line, passes the method and path to the host, then
 * moves to header parsing. A chunk start here ends parsing.
 */
package com.crittercism.internal;

public final class RequestLineState extends ParseState {
    public RequestLineState(MessageHost host) {
        super(host);
    }

    @Override
    protected final int maxLineLength() {
        return 64;
    }

    @Override
    protected final int maxTotalLength() {
        return 2048;
    }

    @Override
    public final ParseState nextState() {
        return new RequestBodyState(this);
    }

    @Override
    public final ParseState beginChunk() {
        return EndState.INSTANCE;
    }

    @Override
    public final boolean parseHeaderLine(LineBuffer buffer) {
        // Splits on single spaces and needs exactly three tokens, so "GET /a HTTP/1.1" passes,
        // while a path containing a space or a doubled space is rejected.
        String[] tokens = buffer.toString().split(" ");
        if (tokens.length != 3) {
            return false;
        }

        host.setRequestLine(tokens[0], tokens[1]);
        return true;
    }
}
