/*
 * Terminal parse state shared as one instance: it only counts the bytes it is given and returns
 * itself from every transition, so parsing stays here once a state hands control to it.
 */
package com.crittercism.internal;

public final class EndState extends ParseState {

    private EndState() {
        super((MessageHost) null);
    }

    public final static EndState INSTANCE = new EndState();

    @Override
    protected int maxLineLength() {
        return 0;
    }

    @Override
    protected int maxTotalLength() {
        return 0;
    }

    @Override
    public boolean consumeByte(int nextByte) {
        // The byte is still added to count even though false is returned.
        ++count;
        return false;
    }

    @Override
    public int consumeBytes(byte[] bytes, int offset, int count) {
        // Adds the whole span to count without reading the bytes, then returns -1.
        this.count += count;
        return -1;
    }

    @Override
    public boolean parseHeaderLine(LineBuffer buffer) {
        return true;
    }

    @Override
    public final ParseState nextState() {
        return this;
    }

    @Override
    public final ParseState beginChunk() { return this; }
}
