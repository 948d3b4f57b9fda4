package com.crittercism.internal;

/**
 * A line of text the app left to tell what happened before a crash.
 */
public final class Breadcrumb implements Identifiable {
    /**
     * A new id is given on every construction, also when a crash file is read back, so ids do not
     * survive storage.
     */
    private final String id = IdGenerator.INSTANCE.nextId();
    public final long time;
    public final String text;

    public Breadcrumb(long time, String text) {
        this.time = time;
        this.text = text;
    }

    @Override
    public String getId() {
        return id;
    }
}
