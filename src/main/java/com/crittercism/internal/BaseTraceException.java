package com.crittercism.internal;

/**
 * An error from outside the JVM (native code, a hybrid app's JavaScript) whose type, message and stack trace
 * arrive as text. {@link #exceptionName} is reported as its root cause.
 */
public abstract class BaseTraceException extends Exception {

    private static final long serialVersionUID = 6172491852043312487L;

    public final String exceptionName;

    protected BaseTraceException(String type, String value, String stackTrace) {
        // The value becomes getMessage(). The type is kept apart so it can be named as the root
        // cause.
        super(value);
        this.exceptionName = type;
    }
}
