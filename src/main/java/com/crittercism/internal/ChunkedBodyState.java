/*
 * Parses one chunk-size line of a chunked HTTP body. parseHeaderLine reads the hex size, and
 * nextState picks the trailer reader for size 0 or a ChunkDataState for the data, which returns to
 * this same object afterwards.
 */
package com.crittercism.internal;

/**
 * Reads the size line of a chunk ("HEX[;extension]"). Size 0 leads to the trailers, others to the chunk data.
 */
public final class ChunkedBodyState extends ParseState {
    private int chunkSize = -1;

    public ChunkedBodyState(ParseState prevState) {
        super(prevState);
    }

    @Override
    public final boolean parseHeaderLine(LineBuffer buffer) {
        String line = buffer.text(buffer.size);
        // Any chunk extension after ';' is dropped. For example, "1a;name=x" becomes "1a" and
        // parses as 26.
        int semicolon = line.indexOf(';');
        if (semicolon >= 0) {
            line = line.substring(0, semicolon).trim();
        }
        try {
            chunkSize = Integer.parseInt(line, 16);
        } catch (NumberFormatException e) {
            return false;
        }
        // parseInt accepts a leading '-', so a negative size is rejected here.
        return chunkSize >= 0;
    }

    @Override
    public final ParseState nextState() {
        if (chunkSize == 0) {
            return new EmptyLineState(this);
        }
        // Emptied so that the next size line starts in a clear buffer when ChunkDataState hands
        // control back.
        buffer.size = 0;
        return new ChunkDataState(this, chunkSize);
    }

    @Override
    public final ParseState beginChunk() {
        return EndState.INSTANCE;
    }

    @Override
    protected final int maxLineLength() {
        return 16;
    }

    @Override
    protected final int maxTotalLength() {
        return 128;
    }
}
