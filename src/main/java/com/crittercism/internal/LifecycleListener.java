/*
 * Counts the started activities of one Application to turn Android's per-activity callbacks into
 * app-wide foreground and background events. register must be called to attach the callbacks.
 * After that, onForeground fires when the count goes from 0 to 1, and onBackground fires when it
 * falls back to 0. Only the started and stopped callbacks do anything.
 */
package com.crittercism.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells when the app comes to the foreground (its first activity becomes visible) and when it goes to the background
 * (its last visible activity stops).
 */
public abstract class LifecycleListener {
    private final Application application;
    private int startedActivities = 0;

    public LifecycleListener(Application application) {
        this.application = application;
    }

    public final void register() {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // The post-increment compares the old value, so only the first start fires. For
                // example, 0 to 1 reports foreground, but 1 to 2 does not.
                if (startedActivities++ == 0) {
                    onForeground();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The > 0 check keeps the count from going negative when a stop arrives without a
                // counted start, such as for an activity started before register.
                if (startedActivities > 0 && --startedActivities == 0) {
                    onBackground();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public abstract void onForeground();

    public abstract void onBackground();
}
