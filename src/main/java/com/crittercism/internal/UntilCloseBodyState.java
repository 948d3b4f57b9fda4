package com.crittercism.internal;

/**
 * A response body without framing: it lasts until the connection closes.
 */
public final class UntilCloseBodyState extends ParseState {

    public UntilCloseBodyState(ParseState prevState) {
        super(prevState);
    }

    @Override
    public boolean consumeByte(int nextByte) {
        if (nextByte == -1) {
            endOfStream();
            return true;
        }
        count++;
        return false;
    }

    @Override
    public final ParseState nextState() {
        return this;
    }

    @Override
    public final ParseState beginChunk() {
        return this;
    }

    @Override
    public final boolean parseHeaderLine(LineBuffer buffer) {
        return true;
    }

    @Override
    protected final int maxLineLength() {
        return 0;
    }

    @Override
    protected final int maxTotalLength() {
        return Integer.MAX_VALUE;
    }
}
