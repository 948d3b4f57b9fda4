package com.crittercism.internal;

/**
 * Skips a header or trailer line that is too long, then resumes the state that met it.
 */
public final class ChunkSizeState extends ByteModeState {
    private final ParseState prevState;

    public ChunkSizeState(ParseState prevState) {
        super(prevState);
        this.prevState = prevState;
    }

    @Override
    public boolean consumeByte(int nextByte) {
        // End of stream ends parsing instead of resuming the state that met the long line.
        if (nextByte == -1) {
            host.setCurrentState(EndState.INSTANCE);
            return true;
        }
        count++;
        if (nextByte == '\n') {
            // The LF ends the skipped line. Its bytes stay in the total through the count handed
            // back.
            prevState.count = count;
            host.setCurrentState(prevState);
            return true;
        }
        return false;
    }
}
