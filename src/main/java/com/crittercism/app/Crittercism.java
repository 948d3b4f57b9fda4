/*
 * Starts the library's user-flow tracking, breadcrumbs and crash reporting for one Application at
 * a time, and fronts them with static calls. initialize builds the shared pieces under the class
 * lock: a daemon single-thread executor, file stores under the app's files folder, a
 * UserflowManager, an in-memory breadcrumb store, and a CrashReporter installed as the default
 * uncaught-exception handler that wraps the handler it replaces. It then publishes them through
 * static fields. The public calls read those volatile fields without locking, and they log a
 * warning instead of acting when initialize has not run or the name or text is null.
 */
package com.crittercism.app;

import android.app.Application;

import com.crittercism.internal.AppContext;
import com.crittercism.internal.BoundedStore;
import com.crittercism.internal.Breadcrumb;
import com.crittercism.internal.Clock;
import com.crittercism.internal.Crash;
import com.crittercism.internal.CrashReporter;
import com.crittercism.internal.CrittercismLog;
import com.crittercism.internal.FileStore;
import com.crittercism.internal.GenericUserFlow;
import com.crittercism.internal.LifecycleListener;
import com.crittercism.internal.Settings;
import com.crittercism.internal.TenantManager;
import com.crittercism.internal.UserflowManager;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * The library's public calls: initialization, user flows and breadcrumbs; the logging level names.
 */
public final class Crittercism {

    public enum LoggingLevel {
        Silent,
        Error,
        Warning,
        Info,
        Debug,
        Verbose
    }

    /** The user flow from {@link #initialize} to the first visible activity. */
    static final String APP_LOAD_USERFLOW = "App Load";

    /**
     * The first four fields are kept so that a later initialize with another Application can shut
     * down the old executor and put back the old handler. They are written only inside the
     * synchronized initialize.
     */
    private static Application application;
    private static ScheduledExecutorService executor;
    private static Thread.UncaughtExceptionHandler previousHandler;
    private static CrashReporter crashReporter;
    /**
     * Volatile, because the public calls read these two fields without the class lock.
     */
    private static volatile UserflowManager userflowManager;
    private static volatile BoundedStore<Breadcrumb> breadcrumbs;

    private Crittercism() {
    }

    /**
     * Starts the library: user flows stored in the app's files folder, crash reporting, breadcrumbs, and the
     * app-load user flow (unless the system property com.apteligent.appLoadUserflowIsDisabled is "true").
     */
    public static synchronized void initialize(Application app, String appId, CrittercismConfig config) {
        // Nothing is set up or changed on this path, so a later call with valid arguments still
        // starts the library.
        if (app == null || appId == null) {
            CrittercismLog.error("Crittercism.initialize(): an application and an app id are required");
            return;
        }
        // Calling again with the same Application object does nothing, so the stores and handler
        // are built once per app.
        if (app == application) {
            CrittercismLog.warn("Crittercism is already initialized");
            return;
        }
        if (application != null) {
            // another Application object in the same process (as in tests): drop what belonged to the old one
            executor.shutdownNow();
            // The old handler is restored only while this library's reporter is still the default.
            // If other code has installed its own handler since, that handler is left in place.
            if (Thread.getDefaultUncaughtExceptionHandler() == crashReporter) {
                Thread.setDefaultUncaughtExceptionHandler(previousHandler);
            }
        }
        // A null config means the defaults of CrittercismConfig.
        if (config == null) {
            config = new CrittercismConfig();
        }

        AppContext context = new AppContext(app, appId, config);
        Settings settings = new Settings();
        // User flows and crashes go to the subfolders "userflows" and "crashes" here. FileStore
        // creates them on its first add.
        File directory = new File(app.getFilesDir(), "com.crittercism");

        // This is a daemon thread, so it never keeps the process alive.
        executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "crittercism");
                thread.setDaemon(true);
                return thread;
            }
        });
        // Keeps at most 100 user-flow files. The crash store below keeps 10.
        FileStore<GenericUserFlow> userflowStore = new FileStore<GenericUserFlow>(
                new File(directory, "userflows"), new GenericUserFlow.Serializer(), 100);
        TenantManager tenantManager = new TenantManager(userflowStore, settings);
        // registered before the manager's LifecycleTracker: the app load ends before the first ACTIVE event
        AppLoadListener appLoad = new AppLoadListener(app);
        appLoad.register();
        UserflowManager manager = new UserflowManager(app, executor, userflowStore, context, settings, tenantManager);

        BoundedStore<Breadcrumb> crumbs = new BoundedStore<Breadcrumb>(100);
        // This is read after any earlier reporter has been unhooked, so on a second initialize the
        // new reporter wraps the handler that came before the old reporter, not the old reporter
        // itself.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        crashReporter = new CrashReporter(previousHandler,
                new FileStore<Crash>(new File(directory, "crashes"), new Crash.Serializer(), 10),
                crumbs, context, settings);
        Thread.setDefaultUncaughtExceptionHandler(crashReporter);

        // These are assigned only after the reporter is installed, so a thread that sees a
        // non-null manager or breadcrumb store sees one that is fully built.
        application = app;
        breadcrumbs = crumbs;
        userflowManager = manager;

        // When the app-load flow is disabled, appLoad.manager stays null, so its onForeground does
        // nothing.
        if (!manager.appLoadUserflowDisabled) {
            manager.startUserflow(APP_LOAD_USERFLOW, true);
            appLoad.manager = manager;
        }
    }

    public static void beginUserflow(String name) {
        // manager() has already logged the reason when it returns null. The other three user-flow
        // calls follow the same pattern.
        UserflowManager manager = manager("beginUserflow", name);
        if (manager != null) {
            manager.startUserflow(name, false);
        }
    }

    public static void endUserflow(String name) {
        UserflowManager manager = manager("endUserflow", name);
        if (manager != null) {
            manager.endUserflow(name);
        }
    }

    public static void failUserflow(String name) {
        UserflowManager manager = manager("failUserflow", name);
        if (manager != null) {
            manager.failUserflow(name);
        }
    }

    public static void cancelUserflow(String name) {
        UserflowManager manager = manager("cancelUserflow", name);
        if (manager != null) {
            manager.cancelUserflow(name);
        }
    }

    public static void leaveBreadcrumb(String text) {
        // Reads the volatile field once, so the null check and the add use the same store.
        BoundedStore<Breadcrumb> store = breadcrumbs;
        if (store == null) {
            CrittercismLog.warn("leaveBreadcrumb(\"" + text + "\"): Crittercism is not initialized");
            return;
        }
        if (text == null) {
            CrittercismLog.warn("leaveBreadcrumb(null): no text");
            return;
        }
        // The time comes from Clock.INSTANCE, so tests that replace the clock control breadcrumb
        // times.
        store.add(new Breadcrumb(Clock.INSTANCE.currentTime(), text));
    }

    /**
     * Reads the volatile field once, so the check and the returned value agree. For example,
     * manager("endUserflow", null) after initialize logs endUserflow("null"): no user flow name
     * and returns null.
     */
    private static UserflowManager manager(String call, String name) {
        UserflowManager manager = userflowManager;
        if (manager == null || name == null) {
            CrittercismLog.warn(call + "(\"" + name + "\"): "
                    + (manager == null ? "Crittercism is not initialized" : "no user flow name"));
            return null;
        }
        return manager;
    }

    /** Ends the app-load user flow when the app first comes to the foreground. */
    private static final class AppLoadListener extends LifecycleListener {
        /**
         * Set only after the app-load flow has started.
         */
        private UserflowManager manager;

        AppLoadListener(Application application) {
            super(application);
        }

        @Override
        public void onForeground() {
            if (manager != null) {
                manager.endUserflow(APP_LOAD_USERFLOW);
                // Clearing the field makes the flow end only once. Later returns to the foreground
                // are ignored.
                manager = null;
            }
        }

        @Override
        public void onBackground() {
            // the app load ends in the foreground only
        }
    }
}
