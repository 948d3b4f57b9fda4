/*
 * Checked exception carrying a message, a cause or both; the message-only constructor delegates
 * with a null cause.
 */
package com.crittercism.internal;

public final class DataException extends Exception {

    private static final long serialVersionUID = 4511293437269420307L;

    public DataException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DataException(String detailMessage) {
        this(detailMessage, null);
    }

    public DataException(Throwable throwable) {
        super(throwable);
    }
}
