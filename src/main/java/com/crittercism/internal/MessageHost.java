package com.crittercism.internal;

public interface MessageHost {
    abstract void setNextState(ParseState state);
    abstract ParseState getNextState();

    abstract void setRequestLine(String method, String path);
    abstract void setStatusCode(int statusCode);
    abstract String getMethod();

    abstract void setCurrentState(int state);
    abstract ParseState getCurrentState();

    abstract void setHost(String host);
}
