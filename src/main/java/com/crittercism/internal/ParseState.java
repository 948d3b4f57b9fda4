package com.crittercism.internal;

/**
 * One state of the HTTP message parser. Line-mode states collect a line in {@link #buffer} and hand it to
 * {@link #parseHeaderLine(LineBuffer)}; byte-mode states override {@link #consumeByte(int)}.
 * {@link #count} is the number of bytes of the current message consumed so far.
 */
public abstract class ParseState {
    protected MessageHost host;
    protected LineBuffer buffer;
    protected int count;

    public ParseState(MessageHost host) {
        this.host = host;
        this.count = 0;
        // Called from the constructor, so maxLineLength() must not depend on subclass fields,
        // which are not yet set.
        this.buffer = new LineBuffer(maxLineLength());
    }

    public ParseState(ParseState prevState) {
        this.host = prevState.host;
        // Carries the count over, so one message's bytes are counted across all its states.
        this.count = prevState.count;
        this.buffer = new LineBuffer(maxLineLength());
    }

    /**
     * Consumes one byte (0-255), or -1 for the end of the stream.
     * @return true when this state is finished and the following bytes go to the host's current state.
     */
    public boolean consumeByte(int nextByte) {
        // Unlike endOfStream(), this stops parsing without calling messageComplete.
        if (nextByte == -1) {
            host.setCurrentState(EndState.INSTANCE);
            return true;
        }
        count++;

        ParseState next;
        if (nextByte == '\n') {
            // The line is handed over without its line feed; a false result stops parsing.
            next = parseHeaderLine(buffer) ? nextState() : EndState.INSTANCE;
        } else if (buffer.size < maxTotalLength()) {
            buffer.append(nextByte);
            next = this;
        } else {
            next = beginChunk();
        }

        // Any new state, EndState included, ends this state's run so consumeBytes returns to the
        // host.
        if (next != this) {
            host.setCurrentState(next);
            return true;
        }
        return false;
    }

    /**
     * Consumes bytes until this state is finished.
     * @return the number of bytes this state consumed, or -1 when nothing further will be parsed.
     */
    public int consumeBytes(byte[] bytes, int offset, int length) {
        if (length == -1) {
            consumeByte(-1);
            return -1;
        }
        for (int i = 0; i < length; i++) {
            // & 0xFF turns a signed byte into 0-255, so a 0xFF byte is never read as -1.
            if (consumeByte(bytes[offset + i] & 0xFF)) {
                // Counts the byte that finished the state; the bytes after it belong to the next
                // state.
                return i + 1;
            }
        }
        return length;
    }

    /**
     * Ends the current message: reports its byte count to the host and returns the first state of the next message.
     */
    protected ParseState getNextState() {
        host.messageComplete(count);
        return host.getNextState();
    }

    /** Ends the message at the end of the stream: reports the bytes seen, and parsing stops. */
    protected final void endOfStream() {
        host.messageComplete(count);
        host.setCurrentState(EndState.INSTANCE);
    }

    public abstract ParseState nextState();

    /** Called when a line reaches {@link #maxTotalLength()}. */
    public abstract ParseState beginChunk();

    public abstract boolean parseHeaderLine(LineBuffer buffer);

    /** Initial capacity of the line buffer. */
    protected abstract int maxLineLength();

    /** The most bytes one line may hold. */
    protected abstract int maxTotalLength();
}
