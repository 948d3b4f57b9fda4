/*
 * Uncaught-exception handler that first reports the crash through the subclass and then hands the
 * same thread and throwable to the wrapped handler, so an earlier handler still runs.
 */
package com.crittercism.internal;

public abstract class CrashReportingHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler delegate;

    public CrashReportingHandler(Thread.UncaughtExceptionHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable e) {
        // A failure while reporting is only logged; the finally block still passes the exception
        // to the delegate when one was given.
        try {
            reportCrash(e);
        } catch (ThreadDeath t) {
            throw t;
        } catch (Throwable t) {
            CrittercismLog.error("Unable to send crash", t);
        } finally {
            if (this.delegate != null) {
                this.delegate.uncaughtException(thread, e);
            }
        }
    }

    public abstract void reportCrash(Throwable e);
}
