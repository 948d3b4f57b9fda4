/*
 * Header parsing shared by requests and responses. Each line is split at its first colon:
 * Content-Length, Transfer-Encoding and Host are recorded, and other headers are ignored. An empty
 * line sets headersDone, after which nextState asks the subclass, through createBodyState, for a
 * body state built from the recorded length and chunked flag.
 */
package com.crittercism.internal;

public abstract class HeaderParseState extends ParseState {
    boolean hasContentLength = false;
    int contentLength;
    private boolean hostHeaderSeen = false;
    private boolean headersDone = false;
    boolean chunked = false;

    public HeaderParseState(ParseState prevState) {
        super(prevState);
    }

    @Override
    public final boolean parseHeaderLine(LineBuffer buffer) {
        // An empty line (or a lone carriage return) in the accumulated buffer ends the headers.
        if (this.buffer.size == 0 || (this.buffer.size == 1 && this.buffer.bytes[0] == '\r')) {
            headersDone = true;
            return true;
        }

        try {
            // The limit of 2 keeps later colons in the value, so "Host: a:8080" gives name "Host"
            // and value "a:8080". A line with no colon is rejected.
            String[] tokens = buffer.toString().split(":", 2);
            if (tokens.length != 2) {
                return false;
            }

            String headerName = tokens[0].trim();
            String val = tokens[1].trim();

            // Only the first Content-Length is kept; later ones match none of the branches and are
            // ignored. A negative value rejects the line, and a non-numeric one reaches the catch
            // and also returns false.
            if (!hasContentLength && headerName.equalsIgnoreCase("content-length")) {
                int cl = Integer.parseInt(val);
                if (cl < 0) {
                    return false;
                }
                hasContentLength = true;
                contentLength = cl;

            } else if (headerName.equalsIgnoreCase("transfer-encoding")) {
                // Each Transfer-Encoding header overwrites the flag, so the last one wins; only
                // the value "chunked", in any case, sets it.
                chunked = val.equalsIgnoreCase("chunked");

            } else if (!hostHeaderSeen && headerName.equalsIgnoreCase("host")) {
                // Only the first Host header is passed on to the host.
                if (val != null) {
                    hostHeaderSeen = true;
                    host.setHost(val);
                }
            }

            return true;
        } catch (NumberFormatException e) {
            // Will return false at the end.
        }
        return false;
    }

    protected abstract ParseState createBodyState();

    @Override
    protected final int maxLineLength() {
        return 32;
    }

    @Override
    protected final int maxTotalLength() {
        return 128;
    }

    @Override
    public final ParseState nextState() {
        // Until the blank line is seen, the buffer is cleared so that the next header line starts
        // empty.
        if (headersDone) {
            return createBodyState();
        } else {
            buffer.size = 0;
            return this;
        }
    }

    @Override
    public final ParseState beginChunk() {
        buffer.size = 0;
        return new ChunkSizeState(this);
    }
}
