/*
 * Persists each item as one file named by its id in a single directory. Each item is written
 * through the serializer to a dot-prefixed file and then renamed into place, so listings never
 * include a half-written item. After each successful add, the lowest-named files beyond the
 * capacity are deleted, and then the listeners are told outside the store lock. Reads deserialize
 * every file in name order and delete any that fail, so a corrupt file is dropped once instead of
 * failing every read.
 */
package com.crittercism.internal;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * A store that keeps each item in its own file, named by the item's id, in one directory.
 * Like {@link BoundedStore}, overflow removes the item with the lowest id.
 */
public final class FileStore<T extends Identifiable>
        implements DataStore<T> {

    /** Writes one item to a file and reads it back. */
    public interface FileSerializer {
        Identifiable read(File file);

        void write(Identifiable obj, OutputStream out) throws IOException;
    }

    private final File directory;
    private final FileSerializer serializer;
    private final int capacity;
    private final List<StoreListener> listeners = new LinkedList<StoreListener>();

    public FileStore(File directory, FileSerializer serializer, int limit) {
        this.directory = directory;
        this.serializer = serializer;
        this.capacity = limit;
    }

    /** The item files, lowest id first (files being written start with a dot). */
    private synchronized File[] files() {
        // Dot-prefixed names are excluded, which hides any partial file of an add in progress or
        // one that failed.
        File[] files = directory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return !file.getName().startsWith(".");
            }
        });
        // listFiles returns null when the directory does not exist yet or cannot be read, so a
        // store that was never written lists nothing.
        if (files == null) {
            return new File[0];
        }
        // File order compares path strings, so ids compare as text. For example, "10" sorts before
        // "9" unless the ids have the same length.
        Arrays.sort(files);
        return files;
    }

    @Override
    public boolean add(T item) {
        synchronized (this) {
            // The directory is created on the first add. If it cannot be created, the item is
            // dropped and false is returned.
            if (!directory.isDirectory() && !directory.mkdirs()) {
                CrittercismLog.error("Unable to create " + directory);
                return false;
            }
            File file = new File(directory, item.getId());
            File partial = new File(directory, "." + item.getId());
            try {
                OutputStream out = new FileOutputStream(partial);
                try {
                    serializer.write(item, out);
                } finally {
                    // The stream is closed before the rename, even when write throws.
                    out.close();
                }
                if (!partial.renameTo(file)) {
                    throw new IOException("unable to rename " + partial);
                }
            } catch (IOException e) {
                // On any failure the partial file is removed, false is returned and no listener is
                // called.
                partial.delete();
                CrittercismLog.error("Unable to store " + item.getId(), e);
                return false;
            }

            File[] files = files();
            // Example: with capacity 10 and 12 files, i runs 0 and 1, deleting the two lowest
            // names. This may include the file just added if its name sorts low. With 10 or fewer
            // files the loop does not run.
            for (int i = 0; i < files.length - capacity; i++) {
                files[i].delete();
            }
        }

        // Runs after the store lock is released, under the separate listeners lock.
        synchronized (listeners) {
            for (StoreListener listener : listeners) {
                listener.onInsert();
            }
        }
        return true;
    }

    @Override
    public synchronized void clear() {
        for (File file : files()) {
            file.delete();
        }
    }

    @Override
    public synchronized void removeById(String identifier) {
        // Deleting an id that has no file has no effect.
        new File(directory, identifier).delete();
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized List<T> values() {
        List<T> items = new LinkedList<T>();
        for (File file : files()) {
            try {
                // The unchecked cast relies on the serializer returning the store's item type.
                items.add((T) serializer.read(file));
            } catch (Exception e) {
                CrittercismLog.error("Dropping unreadable " + file, e);
                file.delete();
            }
        }
        return items;
    }

    @Override
    public List<T> snapshot() {
        // Reads the files again on each call, so each snapshot is a new list that does not follow
        // later changes.
        return values();
    }

    @Override
    public boolean hasItems() {
        return files().length > 0;
    }

    @Override
    public synchronized void removeAll(List<T> items) {
        // Deletes by id only. Items with no file are skipped without error.
        for (T item : items) {
            removeById(item.getId());
        }
    }

    @Override
    public void addListener(StoreListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }
}
