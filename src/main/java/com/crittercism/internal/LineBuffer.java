package com.crittercism.internal;

import java.nio.charset.StandardCharsets;

/**
 * The bytes of the line being parsed, without its line feed.
 */
public final class LineBuffer {
    byte[] bytes;
    int size = 0;

    public LineBuffer(int initialCapacity) {
        bytes = new byte[initialCapacity];
    }

    void append(int b) {
        if (size == bytes.length) {
            // Doubles the array, to at least 16 bytes, so an initial capacity of 0 can still grow.
            byte[] grown = new byte[Math.max(16, bytes.length * 2)];
            System.arraycopy(bytes, 0, grown, 0, size);
            bytes = grown;
        }
        bytes[size++] = (byte) b;
    }

    /** The trimmed text of the first n bytes. */
    public String text(int n) {
        // ISO-8859-1 maps each byte to one char, so n bytes give n chars before the trim drops a
        // trailing CR.
        return new String(bytes, 0, n, StandardCharsets.ISO_8859_1).trim();
    }

    @Override
    public String toString() {
        return new String(bytes, 0, size, StandardCharsets.ISO_8859_1);
    }
}
