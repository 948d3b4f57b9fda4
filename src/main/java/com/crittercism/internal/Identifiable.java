package com.crittercism.internal;

/**
 * A mixin for Datastore elements with identifiers.
 */
public interface Identifiable {

    /**
     * Stores key items by this value, so it must stay stable and unique per item.
     */
    String getId();
}
