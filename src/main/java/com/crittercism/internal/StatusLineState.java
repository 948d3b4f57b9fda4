/*
 * First state of a response: parses the status line, gives the code to the host, and builds the
 * response header state with that code. A chunk start here ends parsing.
 */
package com.crittercism.internal;

public final class StatusLineState extends ParseState {
    /**
     * Stays -1 if nextState is reached before a status line has parsed.
     */
    private int statusCode = -1;

    public StatusLineState(MessageHost host) {
        super(host);
    }

    @Override
    protected final int maxLineLength() {
        return 20;
    }

    @Override
    protected final int maxTotalLength() {
        return 64;
    }

    @Override
    public final ParseState nextState() {
        return new ResponseBodyState(this, statusCode);
    }

    @Override
    public final ParseState beginChunk() {
        return EndState.INSTANCE;
    }

    @Override
    public final boolean parseHeaderLine(LineBuffer buffer) {
        // At least three tokens are needed, so reason phrases containing spaces are accepted:
        // "HTTP/1.1 404 Not Found" gives 404, while a line with no reason phrase is rejected.
        String[] tokens = buffer.toString().split(" ");
        if (tokens.length < 3) {
            return false;
        }

        try {
            statusCode = Integer.parseInt(tokens[1]);
        } catch (NumberFormatException e) {
            return false;
        }

        host.setStatusCode(statusCode);
        return true;
    }
}
