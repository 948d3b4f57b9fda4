/*
 * Parse state that waits for an empty line, with lines capped at 8 bytes, and then switches the
 * host to its stored next state.
 */
package com.crittercism.internal;

public final class EmptyLineState extends ParseState {
    private boolean blankLine = false;

    public EmptyLineState(ParseState prevState) {
        super(prevState);
    }

    @Override
    public final ParseState nextState() {
        // An empty line hands control to the host's next state; any other line clears the buffer
        // and keeps waiting.
        if (blankLine) {
            host.setCurrentState(getNextState());
            return host.getCurrentState();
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

    @Override
    public final boolean parseHeaderLine(LineBuffer buffer) {
        // Only records whether the line is empty; every line is accepted, so non-empty lines are
        // skipped rather than rejected.
        blankLine = buffer.text(buffer.size).length() == 0;
        return true;
    }

    @Override
    protected final int maxLineLength() {
        return 8;
    }

    @Override
    protected final int maxTotalLength() {
        return 128;
    }
}
