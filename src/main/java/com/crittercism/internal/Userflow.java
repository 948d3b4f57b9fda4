/*
 * Holds one userflow's name, timing, value, state and tracking mode, plus a list of foreground and
 * background events, and computes how long the flow was active. end() leaves the RUNNING state
 * only once. It switches to TIMED_OUT instead of the requested state when the active duration
 * exceeds the timeout. getActiveDuration sorts and trims the event list in place before summing
 * it, so even a read changes the list. Nothing here is synchronized; UserflowManager appends
 * events and reads durations while holding its own map lock.
 */
package com.crittercism.internal;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Represents a running user flow.
 */
public final class Userflow implements Identifiable {

    public String name;

    /**
     * A random UUID per instance, used in debug logs. It is separate from the id returned by
     * getId().
     */
    UUID uuid;
    public long startTime;
    public long timeout = -1;
    public int value = -1;
    public long endTime = -1;
    public int state = UserflowState.RUNNING;
    public int mode = TrackingMode.TIMED;
    public boolean lifecycle = false;
    
    /**
     * Generated once when the object is created, and returned as this flow's id.
     */
    private String sessionId = IdGenerator.INSTANCE.nextId();
    
    /**
     * Filled by the manager's lifecycle callbacks. It may arrive unsorted and is sorted and pruned
     * in getActiveDuration().
     */
    List<UserflowEvent> events = new LinkedList<UserflowEvent>();

    private float scale = 1.0f;


    /**
     * Userflow state constants.
     */
    public static final class UserflowState {

        public static final int NOT_STARTED = 1;
        public static final int RUNNING = 2;
        public static final int ENDED = 3;
        public static final int ABANDONED = 4;
        public static final int FAILED = 5;
        public static final int TIMED_OUT = 6;
        public static final int CANCELLED = 7;
        public static final int SUSPENDED = 8;
        public static final int RESET = 9;

        private static final int[] values = {
            NOT_STARTED,
            RUNNING,
            ENDED,
            ABANDONED,
            FAILED,
            TIMED_OUT,
            CANCELLED,
            SUSPENDED,
            RESET
        };

        public static int[] values() {
            // Hands out a copy so callers cannot change the private table.
            return values.clone();
        }

        protected UserflowState() {};
    }


    /**
     * Tracking mode constants.
     */
    public static final class TrackingMode {

        public static final int TIMED = 1;
        public static final int HYBRID = 2;
        public static final int SIMPLE = 3;

        private static final int[] values = {
            TIMED,
            HYBRID,
            SIMPLE
        };

        public static int[] values() {
            return values.clone();
        }

        protected TrackingMode() {};
    }


    /**
     * Event type constants.
     */
    static final class EventType {

        public static final int INACTIVE = 1;
        public static final int ACTIVE = 2;

        private static final int[] values = {
            INACTIVE,
            ACTIVE
        };

        protected EventType() {};
    }


    @Override
    public String getId() {
        return sessionId;
    }

    private Userflow() {}

    /**
     * Builder class for Userflow objects.
     */
    public static final class Builder {

        String name;
        long startTime;
        int value;
        long timeout;
        int mode = TrackingMode.TIMED;
        boolean lifecycle = false;

        /**
         * Any field left unset stays at the Java default (0, or null for name). The constructor
         * dereferences name, so it must be set before building.
         */
        public Userflow build() {
            return new Userflow(name, startTime, value, timeout, mode, lifecycle);
        }
    }

    public Userflow(String name, long startTime, int value, long timeout, int mode, boolean lifecycle) {
        uuid = UUID.randomUUID();
        // Names longer than 255 characters are cut to their first 255. A null name throws
        // NullPointerException.
        this.name = name.length() > 255 ? name.substring(0, 255) : name;
        this.value = value;
        this.startTime = startTime;
        this.timeout = timeout;
        this.mode = mode;
        this.lifecycle = lifecycle;
    }

    /* Terminates the user flow. */
    public void end(int state, long timeMillis) {
        // Only the first end() call counts; later calls on a flow that is no longer RUNNING are
        // ignored.
        if (this.state != UserflowState.RUNNING) {
            return;
        }
        // Set before the duration check so getActiveDuration() measures up to this time rather
        // than the current clock. Example: start 0, timeout 1000, SIMPLE, end at 1500 gives
        // duration 1500 > 1000, so the state becomes TIMED_OUT with endTime kept at 1500.
        this.endTime = timeMillis;
        if (getActiveDuration() > this.timeout) {
            this.state = UserflowState.TIMED_OUT;
            return;
        }
        this.state = state;
    }

    /* Trims events that started before the user flow or after user flow end time. */
    private void prune(long endTime) {
        // Sorting by time lets the duration loop walk events in order. Events exactly at the start
        // or end time are kept.
        Collections.sort(events);
        Iterator<UserflowEvent> it = events.iterator();
        while (it.hasNext()) {
            UserflowEvent ev = it.next();
            if (ev.time < this.startTime) {
                it.remove();
                continue;
            }
            if (ev.time > endTime) {
                it.remove();
            }
        }
    }

    /*
     * Returns the sum of spans for which the app is in the foreground.
     */
    public long getActiveDuration() {
        // A flow that has not ended (endTime -1) is measured up to now.
        long endTime = this.endTime >= 0 ? this.endTime : Clock.INSTANCE.currentTime();
        prune(endTime);

        // A timed-out flow always reports exactly its timeout.
        if (this.state == UserflowState.TIMED_OUT) {
            return this.timeout;
        }
        
        // If the user flow is in "SIMPLE" mode we track duration as the 
        // begin and end and not as begin and suspend
        if(this.mode == TrackingMode.SIMPLE || this.events.size() == 0)
        {
          return endTime - this.startTime;
        }

        long lastTime = startTime;
        int lastState = EventType.ACTIVE;
        // The flow is assumed to start in the opposite state of its first event. Example: start 0,
        // INACTIVE at 10, ACTIVE at 30, end 50. It starts ACTIVE, adds 10 at the first event, adds
        // nothing at the second, then adds 50 - 30, giving 30.
        if (events.get(0).state == EventType.ACTIVE) {
            lastState = EventType.INACTIVE;
        }
        long activeDuration = 0;
        for (UserflowEvent ev : events) {
            if (ev.time < startTime) {
                continue;
            }
            if (ev.time > endTime) {
                break;
            }
            if (lastState == EventType.ACTIVE) {
                activeDuration += ev.time - lastTime;
            }
            lastTime = ev.time;
            lastState = ev.state;
        }
        if (lastState == EventType.ACTIVE) {
            return activeDuration + (endTime - lastTime);
        }

        return activeDuration;
    }

    /**
     * Contains information about when a user flow was running in the foreground.
     */
    static final class UserflowEvent implements Comparable {

        public int state;
        public long time;

        public UserflowEvent(int state, long time) {
            this.state = state;
            this.time = time;
        }

        @Override
        public int compareTo(Object another) {
            // Orders events by time, ascending. Ties return 0, and Collections.sort is stable, so
            // events at the same time keep their insertion order. Comparing with a
            // non-UserflowEvent throws ClassCastException.
            long t = this.time;
            long ot = ((UserflowEvent) another).time;
            if (t < ot) {
              return -1;
            }
            if (t == ot) {
              return 0;
            }
            return 1;
        }
    }
}
