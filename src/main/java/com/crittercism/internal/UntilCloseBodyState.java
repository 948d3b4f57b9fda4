package com.crittercism.internal;

/**
 * A response body without framing: it lasts until the connection closes.
 */
public final class UntilCloseBodyState extends ByteModeState {

    public UntilCloseBodyState(ParseState prevState) {
        super(prevState);
    }

    @Override
    public boolean consumeByte(int nextByte) {
        // Only the end of the stream ends this body; it then reports every byte counted.
        if (nextByte == -1) {
            endOfStream();
            return true;
        }
        count++;
        return false;
    }
}
