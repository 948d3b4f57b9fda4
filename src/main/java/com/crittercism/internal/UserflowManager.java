/*
 * Keeps the running userflows in a map keyed by name, with every access synchronized on that map.
 * A finished flow becomes a GenericUserFlow record. Ending, failing and timing out each remove the
 * flow under the lock and call end(). They then submit a task that, when generic userflows are
 * enabled, reports app-load flows to the tenant manager and persists to the data store unless
 * local and remote tenant reporting are both on. Cancelling drops a flow with no report. A
 * TimeoutChecker runs on the executor every 10 seconds. A LifecycleTracker appends foreground and
 * background events to running flows.
 */
package com.crittercism.internal;

import android.app.Application;

import com.crittercism.internal.Userflow.EventType;
import com.crittercism.internal.Userflow.TrackingMode;
import com.crittercism.internal.Userflow.UserflowEvent;
import com.crittercism.internal.Userflow.UserflowState;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class UserflowManager {

    /**
     * Holds at most one flow per name. Every read and write, including those from executor tasks
     * and lifecycle callbacks, is done while synchronized on this map.
     */
    public final HashMap<String, Userflow> userflows = new HashMap<String, Userflow>();

    public final ScheduledExecutorService executor;

    public final DataStore<GenericUserFlow> persister;

    public AppContext device;

    public Settings settings;
    private LifecycleTracker lifecycleTracker;

    private ScheduledFuture timeoutTask;

    public boolean appLoadUserflowDisabled;
   
    public final TenantManager tenantManager;

    public UserflowManager(Application application, ScheduledExecutorService executor, DataStore<GenericUserFlow> persister, AppContext device, Settings settings, TenantManager tenantManager){

        // Defaults to "false"; only the exact string "true" sets the flag.
        this.appLoadUserflowDisabled = "true".equals(System.getProperty("com.apteligent.appLoadUserflowIsDisabled", "false"));
        this.executor = executor;
        this.persister = persister;
        this.device = device;
        this.settings = settings;
        this.tenantManager = tenantManager;

        if (timeoutTask != null) {
            timeoutTask.cancel(false);
        }
        if (timeoutTask == null || timeoutTask.isDone()) {
            // The first check runs after 10 seconds, then every 10 seconds. A flow can therefore
            // run up to about 10 seconds past its timeout before it is ended.
            timeoutTask = executor.scheduleAtFixedRate(new TimeoutChecker(), 10, 10, TimeUnit.SECONDS);
        }

        // The tracker registers itself in its constructor, so foreground and background events are
        // recorded from this point on.
        lifecycleTracker = new LifecycleTracker(application);
    }

    /** Starts a user flow.
     * @param name The name of the user flow to start.
     * @param isAppLoad Whether the user flow is an app load.
     */
    public void startUserflow(final String name, final boolean isAppLoad) 
    {
        // The time is read before taking the lock, so waiting for the lock does not delay the
        // recorded start.
        final long currentTime = Clock.INSTANCE.currentTime();
        synchronized (this.userflows) 
        {
            // An earlier flow with the same name is dropped without any report. Removing it first
            // also means it does not count toward the limit: with 50 flows including "a",
            // restarting "a" drops to 49 and succeeds.
            Userflow previousUserflow = this.userflows.remove(name);
            if (previousUserflow != null) {
                CrittercismLog.publicDebug("Aborting running userflow: \"" + name + "\", " + previousUserflow.uuid);
            }

            // At 50 flows the new one is not started. A same-named earlier flow removed above
            // stays removed.
            if (this.userflows.size() >= 50) {
                CrittercismLog.warn("Aborting beginUserflow(\"" + name
                        + "\"); exceeded maximum number of userflows");
                return;
            }

            final long settingsDefaultTimeout = this.settings.get(Settings.DEFAULT_USERFLOW_TIMEOUT);
            // A per-name timeout setting, falling back to the default userflow timeout.
            final long timeout = this.settings.get(Settings.userflowTimeout(name, settingsDefaultTimeout));

            final Userflow.Builder userflowBuilder = new Userflow.Builder();
            userflowBuilder.name = name;
            userflowBuilder.startTime = currentTime;
            userflowBuilder.value = -1;
            userflowBuilder.timeout = timeout;
            // The lifecycle flag decides whether the report goes through
            // tenantManager.reportAppLoad when the flow finishes.
            userflowBuilder.lifecycle = isAppLoad;
            final Userflow userflow = userflowBuilder.build();

            this.userflows.put(name, userflow);
            CrittercismLog.publicDebug("Started userflow: \"" + name + "\", " + userflow.uuid);
        }
    }

    public void endUserflow(String userflowName) {
      endUserflow(userflowName, Clock.INSTANCE.currentTime());
    }

    /**
     * Terminates an existing user flow. No-op if the user flow with the given name does not exist.
     * @param userflowName The name of the user flow to terminate.
     * @param endTime The end time of the user flow.
     */
    public void endUserflow(final String userflowName, final long endTime) {
        final Userflow userflow;
        synchronized (this.userflows) 
        {
            // Removing under the lock means only one of end, fail, cancel or timeout can act on a
            // given flow.
            userflow = this.userflows.remove(userflowName);
            if (userflow == null) 
            {
                CrittercismLog.warn("endUserflow(\"" + userflowName + "\"): no such userflow");
                return;
            }
            // end() records TIMED_OUT instead of ENDED if the active duration already exceeds the
            // timeout.
            userflow.end(UserflowState.ENDED, endTime);
        }
        
        // Reporting runs on the executor, outside the lock. Settings are read when the task runs,
        // not when the flow ended.
        this.executor.submit(new Runnable() {

            @Override
            public void run() {

                if (settings.get(Settings.GENERIC_USERFLOWS_ENABLED)) {
                    final GenericUserFlow.Builder builder = GenericUserFlow.builder()
                    .withContext(device).withSettings(settings);
                    builder.flow = userflow;

                    final boolean tenantLocal = settings.get(Settings.TENANT_LOCAL_ENABLED);
                    final boolean tenantRemote = settings.get(Settings.TENANT_REMOTE_ENABLED);
                    final boolean lifecycle = userflow.lifecycle;
                    final float scale = settings.get(Settings.USERFLOW_RATE);

                    if (lifecycle) {
                        tenantManager.reportAppLoad(builder, tenantLocal, tenantRemote, scale);
                    }
                    // Non-lifecycle flows are always persisted. A lifecycle flow is persisted only
                    // when local or remote tenant reporting is off. Example: lifecycle with local
                    // on and remote off goes to both reportAppLoad and the persister.
                    if (!lifecycle || !tenantLocal || !tenantRemote) {
                        GenericUserFlow genericFlow = builder.build();
                        genericFlow.rate = scale;
                        persister.add(genericFlow);
                        CrittercismLog.publicDebug("persisted: generic userflow: \""
                                + genericFlow.name + "\", " + genericFlow.getId());
                    }
                }
            }
        });
    }

    /**
     * Terminates an existing user flow and records its status as failed. No-op if the user flow with the given name does
     * not exist.
     * @param userflowName The name of the user flow to fail.
     */
    public void failUserflow(final String userflowName) {

        final long endTime = Clock.INSTANCE.currentTime();
        final Userflow userflow;
        synchronized (this.userflows) 
        {
            userflow = this.userflows.remove(userflowName);
            if (userflow == null) {
                CrittercismLog.warn("failUserflow(\"" + userflowName + "\"): no such userflow");
                return;
            }
            // Recorded as FAILED, unless the active duration already exceeds the timeout, in which
            // case end() makes it TIMED_OUT.
            userflow.end(UserflowState.FAILED, endTime);
        }

        this.executor.submit(new Runnable() {

            @Override
            public void run() {
                if (settings.get(Settings.GENERIC_USERFLOWS_ENABLED)) {
                    final GenericUserFlow.Builder builder = GenericUserFlow.builder()
                    .withContext(device).withSettings(settings);
                    builder.flow = userflow;

                    final boolean tenantLocal = settings.get(Settings.TENANT_LOCAL_ENABLED);
                    final boolean tenantRemote = settings.get(Settings.TENANT_REMOTE_ENABLED);
                    final boolean lifecycle = userflow.lifecycle;
                    final float scale = settings.get(Settings.USERFLOW_RATE);

                    if (lifecycle) {
                        tenantManager.reportAppLoad(builder, tenantLocal, tenantRemote, scale);
                    }
                    if (!lifecycle || !tenantLocal || !tenantRemote) {
                        GenericUserFlow genericFlow = builder.build();
                        genericFlow.rate = scale;
                        persister.add(genericFlow);
                        CrittercismLog.publicDebug("persisted: failed generic userflow: \""
                                + genericFlow.name + "\", " + genericFlow.getId());
                    }
                }
            }
        });
    }

    /**
     * Cancels an existing user flow. The user flow will not be reported. No-op if the user flow with the given name does
     * not exist.
     * @param userflowName The name of the user flow to cancel.
     */
    public void cancelUserflow(String userflowName) 
    {
       final Userflow userflow;
        synchronized (this.userflows) 
        {
            // A cancelled flow is removed without end() and is never reported.
            userflow = this.userflows.remove(userflowName);
            if (userflow == null) 
            {
                // A missing flow is logged at info level here, while the other operations warn.
                CrittercismLog.info("cancelUserflow(\"" + userflowName + "\"): no such userflow");
                return;
            }
            CrittercismLog.publicDebug("Canceled userflow: \"" + userflowName + "\", "
                    + userflow.uuid);
        }
    }

    /**
     * Sets the value for a given user flow.
     * No-op if the user flow does not exist.
     * @param userflowName The user flow for which the value should be set.
     * @param value The new value for the user flow.
     */
    public void setUserflowValue(String userflowName, int value) {

        synchronized (this.userflows) {

            Userflow userflow = this.userflows.get(userflowName);

            if (userflow == null) {
                CrittercismLog.warn("setUserflowValue(\"" + userflowName + "\"): no such userflow");
                return;
            }

            // Changes the value only on a flow that is still in the map, that is, one that has not
            // finished.
            userflow.value = value;
            CrittercismLog.publicDebug("Set value for userflow: \"" + userflowName + "\", "
                    + userflow.uuid + ", value: " + value);
        }
    }

    /**
     * Gets the value for a given user flow.
     *
     * @param userflowName The user flow with the value. If user flow does not exist, -1 is returned.
     */
    public int getUserflowValue(String userflowName) 
    {
          synchronized (this.userflows) 
        {
    
          Userflow userflow = this.userflows.get(userflowName);
  
          if (userflow == null) 
          {
            CrittercismLog.warn("getUserflowValue(\"" + userflowName + "\"): no such userflow");
            // -1 is also the default value of a new flow, so callers cannot tell a missing flow
            // from an unset value.
            return -1;
          }
  
          final int value = userflow.value;
          CrittercismLog.publicDebug("Get value for userflow: \"" + userflowName + "\", "
                  + userflow.uuid + ", value: " + value);
          return value;
        }        
    }

    /**
     * Adds a simple, completed user flow to our data model.
     *
     * @param name The user flow to add.
     * @param startUserflow The start time of the user flow.
     * @param endUserflow The end time of the user flow.
     */
    public void addCompletedUserflow(final String name, Date startUserflow, Date endUserflow) 
    {
        final long start = startUserflow.getTime();
        final long end = endUserflow.getTime();
                
        // Reversed dates are rejected on the caller's thread before anything is queued. Equal
        // dates are accepted.
        if (start - end > 0) {
          CrittercismLog.warn(Issue.NegativeLifecycleUserflowTime.getMessage());
          return;
        }     
        
        this.executor.submit(new Runnable() 
        {                    
            @Override
            public void run() 
            {
                final Userflow.Builder userflowBuilder = new Userflow.Builder();
                userflowBuilder.name = name;
                userflowBuilder.startTime = start;
                userflowBuilder.value = -1;
                // An unlimited timeout and SIMPLE mode make the reported duration end minus start
                // and rule out TIMED_OUT.
                userflowBuilder.timeout = Long.MAX_VALUE;
                userflowBuilder.mode = TrackingMode.SIMPLE;
                userflowBuilder.lifecycle = false;
                final Userflow userflow = userflowBuilder.build();
                
                synchronized (userflows) {
                    // Temporarily places the completed flow under its name so endUserflow can
                    // find, end and report it. endUserflow re-enters this same monitor and removes
                    // it, and any running flow it displaced is put back. The swap happens entirely
                    // under the lock, so other threads never see the temporary entry.
                    Userflow running = userflows.put(userflow.name, userflow);

                    endUserflow(userflow.name, end);
                    if (running != null) {
                        userflows.put(userflow.name, running);
                    }
                }
            }
        });
    }

    final class TimeoutChecker implements Runnable {

        @Override
        public void run() {
            // Timed-out flows are gathered first and removed in a second loop, because removing
            // from the map while iterating its entrySet would throw
            // ConcurrentModificationException.
            Map<String, Userflow> timedOut = new HashMap<String, Userflow>();
            synchronized (userflows) {
                for (Map.Entry<String, Userflow> entry : userflows.entrySet()) {
                    final String name = entry.getKey();
                    Userflow userflow = entry.getValue();
                    // getActiveDuration() also sorts and prunes each flow's events, which is why
                    // it is called under the lock.
                    if (userflow.getActiveDuration() >= userflow.timeout) {
                        timedOut.put(name, userflow);
                  }
                }
                
                for (Map.Entry<String, Userflow> entry : timedOut.entrySet()) {

                  final String name = entry.getKey();
                  final Userflow userflow = entry.getValue();                  
                    
                  userflows.remove(name);
                    // The end time is when the check ran, not start plus timeout. The flow ends as
                    // TIMED_OUT whichever branch end() takes.
                    userflow.end(UserflowState.TIMED_OUT, Clock.INSTANCE.currentTime());

                    // The report task is only queued here; it runs later on the executor, after
                    // the lock is released.
                    executor.submit(new Runnable() {

                        @Override
                        public void run() {
                            if (settings.get(Settings.GENERIC_USERFLOWS_ENABLED)) {
                                final GenericUserFlow.Builder builder = GenericUserFlow.builder()
                                    .withContext(device).withSettings(settings);
                                builder.flow = userflow;

                                final boolean tenantLocal = settings.get(Settings.TENANT_LOCAL_ENABLED);
                                final boolean tenantRemote = settings.get(Settings.TENANT_REMOTE_ENABLED);
                                final boolean lifecycle = userflow.lifecycle;
                                final float scale = settings.get(Settings.USERFLOW_RATE);

                                if (lifecycle) {
                                    tenantManager.reportAppLoad(builder, tenantLocal, tenantRemote, scale);
                                }
                                if (!lifecycle || !tenantLocal || !tenantRemote) {
                                    GenericUserFlow genericFlow = builder.build();
                                    genericFlow.rate = scale;
                                    persister.add(genericFlow);
                                    // Timed-out flows are logged at internal debug level, unlike
                                    // ended or failed ones.
                                    CrittercismLog.internalDebug("persisted: timedout generic userflow: \""
                                            + genericFlow.name + "\", " + genericFlow.getId());
                                }
                            }
                        }
                    });
                }
                
            }
        }
    }

    /**
     * Turns app foreground and background transitions into events on each running flow. These
     * events feed Userflow.getActiveDuration.
     */
    final class LifecycleTracker extends LifecycleListener {

        public LifecycleTracker(Application application) {
            super(application);
            register();
        }

        @Override
        public void onForeground() {
            long time = Clock.INSTANCE.currentTime();
            synchronized (userflows) {
                for (Userflow userflow : userflows.values()) {
                    if (userflow.state != UserflowState.RUNNING) {
                        continue;
                    }
                    // Events earlier than the flow's start would be pruned anyway, so they are not
                    // added.
                    if (time < userflow.startTime) {
                        continue;
                    }
                    // Coming to the foreground marks the start of an active span.
                    userflow.events.add(new UserflowEvent(EventType.ACTIVE, time));
                }
            }
        }

        @Override
        public void onBackground() {
            long time = Clock.INSTANCE.currentTime();
            synchronized (userflows) {
                for (Userflow userflow : userflows.values()) {
                    if (userflow.state != UserflowState.RUNNING) {
                        continue;
                    }
                    if (time < userflow.startTime) {
                        continue;
                    }
                    // Going to the background ends the current active span.
                    userflow.events.add(new UserflowEvent(EventType.INACTIVE, time));
                }
            }
        }
    }
}
