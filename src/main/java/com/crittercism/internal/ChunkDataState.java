/*
 * One state of an HTTP body parser. It counts down the bytes of a chunk, then expects an optional
 * CR and an LF, and hands control back to the ChunkedBodyState that read the size line.
 */
package com.crittercism.internal;

/**
 * Skips the data of one chunk and the CRLF after it, then returns to the chunk size line.
 */
public final class ChunkDataState extends ByteModeState {
    private final ChunkedBodyState chunkedState;
    private int remaining;
    private boolean carriageReturn = false;

    public ChunkDataState(ChunkedBodyState chunkedState, int chunkSize) {
        super(chunkedState);
        this.chunkedState = chunkedState;
        this.remaining = chunkSize;
    }

    @Override
    public boolean consumeByte(int nextByte) {
        // -1 means the stream ended inside the chunk data or before its line end.
        if (nextByte == -1) {
            endOfStream();
            return true;
        }
        // count covers every data and line-end byte. It is copied back to the size-line state so
        // the running total carries on there.
        count++;
        if (remaining > 0) {
            remaining--;
            return false;
        }
        // Only one CR is accepted. A second CR falls to the else branch below and ends parsing.
        if (nextByte == '\r' && !carriageReturn) {
            carriageReturn = true;
            return false;
        }
        if (nextByte == '\n') {
            chunkedState.count = count;
            host.setCurrentState(chunkedState);
        } else {
            host.setCurrentState(EndState.INSTANCE);
        }
        return true;
    }
}
