/*
 * Adds one item, built from the app context, to a DataStore on an executor, but only while a
 * settings flag is enabled. Subclasses supply createItem, and the two factories bind it to
 * ContextItem and VersionedContextItem. submit hands the task to the executor, and the flag is
 * checked when run executes, not when the task is submitted.
 */
package com.crittercism.internal;

import java.util.concurrent.ExecutorService;

public abstract class StoreTask<T extends Identifiable>
        implements Runnable {

    private AppContext context;
    private DataStore<T> store;
    private ExecutorService executor;
    private Settings settings;
    private SettingKey flag;

    public StoreTask(AppContext context,
            DataStore<T> store,
            ExecutorService executor,
            Settings settings,
            SettingKey flag) {
        this.context = context;
        this.store = store;
        this.executor = executor;
        this.settings = settings;
        this.flag = flag;
    }

    public final void submit() {
        executor.submit(this);
    }

    @Override
    public void run() {
        // Because the flag is read at run time, disabling it after submit still prevents the add,
        // and createItem is not called while the flag is disabled.
        if (settings.isEnabled(flag)) {
            store.add(createItem(context));
        }
    }

    protected abstract T createItem(AppContext context);

    public static StoreTask<ContextItem> create(final AppContext context,
            DataStore<ContextItem> store,
            ExecutorService executor,
            Settings settings,
            SettingKey flag) {
        return new StoreTask<ContextItem>(context, store, executor, settings, flag) {
            @Override
            protected ContextItem createItem(AppContext context) {
                return new ContextItem(context);
            }
        };
    }

    public static StoreTask<VersionedContextItem> createVersioned(final AppContext context,
            DataStore<VersionedContextItem> store,
            ExecutorService executor,
            Settings settings,
            SettingKey flag) {
        return new StoreTask<VersionedContextItem>(context, store, executor, settings, flag) {
            @Override
            protected VersionedContextItem createItem(AppContext context) {
                return new VersionedContextItem(context);
            }
        };
    }
}
