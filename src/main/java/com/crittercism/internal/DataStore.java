package com.crittercism.internal;

import java.util.List;

/**
 * A store of identifiable items, keyed by {@link Identifiable#getId()}.
 */
public interface DataStore<T extends Identifiable> {

    /** Told after an item was added. */
    interface StoreListener {
        void onInsert();
    }

    /**
     * False when the item was not stored.
     */
    boolean add(T item);

    void clear();

    void removeById(String identifier);

    List<T> values();

    /** A copy of the items, for a sender. */
    List<T> snapshot();

    boolean hasItems();

    /**
     * Items are matched by id, not by equality.
     */
    void removeAll(List<T> items);

    void addListener(StoreListener listener);
}
