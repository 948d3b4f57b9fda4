/*
 * Counts down a Content-Length body byte by byte and moves to the state that follows the body when
 * the last byte arrives.
 */
package com.crittercism.internal;

/**
 * A body of Content-Length bytes; the message ends with its last byte.
 */
public final class FixedLengthBodyState extends ByteModeState {
    private int remaining;

    public FixedLengthBodyState(ParseState prevState, int contentLength) {
        super(prevState);
        this.remaining = contentLength;
    }

    @Override
    public boolean consumeByte(int nextByte) {
        // -1 means the stream ended before all contentLength bytes arrived.
        if (nextByte == -1) {
            endOfStream();
            return true;
        }
        count++;
        // Example: with contentLength 3, the third byte brings remaining to 0 and switches the
        // state.
        if (--remaining == 0) {
            host.setCurrentState(getNextState());
            return true;
        }
        return false;
    }
}
