package com.crittercism.internal;

import java.util.Locale;

/**
 * Generates thread-safe increasing-order identifiers.
 * Identifiers are made of a static prefix, the start time of the generator and a counter.
 */
public final class IdGenerator {

    public static final IdGenerator INSTANCE = new IdGenerator();

    /**
     * Only incremented inside the synchronized nextCounter, so each call gets a distinct number.
     */
    private volatile int counter = 1;
    private final long startMillis = System.currentTimeMillis();

    private IdGenerator() {
    }

    private synchronized int nextCounter() {
        return counter++;
    }

    public String nextId() {
        // Example: startMillis 5000 and counter 42 give "1.5000.000000042". The nine-digit padding
        // keeps string order equal to counter order up to 999999999.
        return String.format(Locale.US, "%d.%d.%09d", 1, startMillis, nextCounter());
    }
}
