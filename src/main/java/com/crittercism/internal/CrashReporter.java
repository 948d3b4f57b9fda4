/*
 * Builds a Crash from each throwable handed to reportCrash, using the breadcrumbs current at that
 * moment, the app context and the settings, and adds it to the crash store. The delegate handler
 * is passed to CrashReportingHandler, which decides when reportCrash runs.
 */
package com.crittercism.internal;

/**
 * Stores each uncaught throwable as a {@link Crash}, then lets the previous handler run.
 */
public final class CrashReporter extends CrashReportingHandler {
    private final DataStore<Crash> store;
    private final DataStore<Breadcrumb> breadcrumbs;
    private final AppContext context;
    private final Settings settings;

    public CrashReporter(Thread.UncaughtExceptionHandler delegate,
            DataStore<Crash> store,
            DataStore<Breadcrumb> breadcrumbs,
            AppContext context,
            Settings settings) {
        super(delegate);
        this.store = store;
        this.breadcrumbs = breadcrumbs;
        this.context = context;
        this.settings = settings;
    }

    @Override
    public void reportCrash(Throwable e) {
        // values() is read at crash time, so the crash holds the breadcrumbs left up to that
        // point.
        Crash crash = new Crash(e, context, settings, breadcrumbs.values());
        // A false return from the store means nothing was stored, and nothing is logged here.
        if (store.add(crash)) {
            CrittercismLog.info("Recorded crash: " + crash.name + ", " + crash.getId());
        }
    }
}
