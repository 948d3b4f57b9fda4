/*
 * Keeps at most a fixed number of items keyed by their getId() value in a TreeMap, so iteration
 * and eviction follow the ids' natural String order. Adding a new id to a full store first drops
 * the lowest id, and every add then notifies the registered listeners. Store methods lock the
 * instance, while the listener list has its own lock, so listeners can be registered without
 * taking the store lock.
 */
package com.crittercism.internal;

import java.util.LinkedList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A store for unique values with a fixed capacity.
 * Overflow removes the item with the lowest sort order.
 */
public final class BoundedStore<T extends Identifiable>
        implements DataStore<T> {

    private final SortedMap<String, T> entries = new TreeMap<String, T>();
    private int capacity;

    /**
     * List of the store listeners to notify */
    private final List<DataStore.StoreListener> listeners = new LinkedList<StoreListener>();

    public BoundedStore(int limit) {
        capacity = limit;
    }

    @Override
    public synchronized boolean add(T item) {
        // Only a new id triggers eviction; re-adding an existing id replaces its value in place.
        // Capacity must be at least one, since at zero firstKey() runs on the empty map and throws
        // NoSuchElementException.
        if (entries.size() >= capacity && !entries.containsKey(item.getId())) {
            entries.remove(entries.firstKey()); // evict the entry with the lowest key
        }

        entries.put(item.getId(), item);

        synchronized (listeners) {
            for (DataStore.StoreListener listener : listeners) {
                listener.onInsert();
            }
        }
        return true;
    }

    @Override
    public synchronized void clear() {
        entries.clear();
        for (DataStore.StoreListener listener : listeners) {
        }
    }

    @Override
    public synchronized void removeById(String identifier) {
        entries.remove(identifier);
    }

    @Override
    public synchronized List<T> values() {
        return new LinkedList<T>(entries.values());
    }

    @Override
    public List<T> snapshot() {
        return this.values();
    }

    @Override
    public synchronized boolean hasItems() {
        return (entries.size() > 0);
    }

    @Override
    public synchronized void removeAll(List<T> items) {
        for (T item : items) {
            entries.remove(item.getId());
        }
    }

    @Override
    public void addListener(DataStore.StoreListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }
}
