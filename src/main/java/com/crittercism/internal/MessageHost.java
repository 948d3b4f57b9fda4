/*
 * Callbacks the parse states use to report the request line, status code, Host header and message
 * completion, to read the method, and to get or set the current state and a stored next state.
 */
package com.crittercism.internal;

public interface MessageHost {
    abstract void setNextState(ParseState state);
    abstract ParseState getNextState();

    abstract void setRequestLine(String method, String path);
    abstract void setStatusCode(int statusCode);
    abstract String getMethod();

    abstract void setCurrentState(ParseState state);
    abstract void messageComplete(int byteCount);
    abstract ParseState getCurrentState();

    abstract void setHost(String host);
}
