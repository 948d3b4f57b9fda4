package com.crittercism.internal;

/**
 * A state that reads the bytes one by one in {@link #consumeByte(int)} and has no line to collect,
 * so the line-mode hooks are fixed here.
 */
abstract class ByteModeState extends ParseState {

    /**
     * The bytes this state consumes are added to the inherited count.
     */
    ByteModeState(ParseState prevState) {
        super(prevState);
    }

    @Override
    public final ParseState nextState() {
        // This state stays current. consumeByte moves the host to the next state itself.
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
        // Zero limits, because no line is collected in byte mode.
        return 0;
    }

    @Override
    protected final int maxTotalLength() {
        return 0;
    }
}
