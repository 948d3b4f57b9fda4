/*
 * Implements DataStore while keeping nothing: add reports success but drops the item, the list
 * methods return new empty lists, hasItems is always false, and listeners are neither stored nor
 * notified.
 */
package com.crittercism.internal;

import java.util.LinkedList;
import java.util.List;

/**
 * A no-op store of identifiable values.
 */
public final class NoOpStore<T extends Identifiable>
        implements DataStore<T> {

    @Override
    public List<T> values() {
        return new LinkedList<T>();
    }

    @Override
    public List<T> snapshot() {
        return new LinkedList<T>();
    }

    @Override
    public boolean add(T item) {
        return true;
    }

    @Override
    public void clear() {
    }

    @Override
    public void addListener(StoreListener listener) {
    }

    @Override
    public void removeById(String identifier) {
    }

    @Override
    public boolean hasItems() {
        return false;
    }

    @Override
    public void removeAll(List<T> items) {
    }
}
