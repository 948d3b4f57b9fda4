package com.crittercism.internal;

/**
 * The time source of user flows: starts, ends, timeouts and foreground / background events.
 * Tests replace {@link #INSTANCE} with a clock they move by hand.
 */
public class Clock {
    /**
     * Non-final, so a replacement applies to every later timestamp read through it.
     */
    public static Clock INSTANCE = new Clock();

    /** Epoch milliseconds. */
    public long currentTime() {
        return System.currentTimeMillis();
    }
}
