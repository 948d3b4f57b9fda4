package com.crittercism.internal;

/**
 * Result codes of network calls, one per well-known failure class.
 */
public enum ResultCode {
    OK(0, null),
    UNKNOWN_HOST(1, "java.net.UnknownHostException"),
    CONNECT(2, "java.net.ConnectException"),
    SOCKET_TIMEOUT(3, "java.net.SocketTimeoutException"),
    SOCKET(4, "java.net.SocketException"),
    SSL(5, "javax.net.ssl.SSLException"),
    MALFORMED_URL(6, "java.net.MalformedURLException"),
    PROTOCOL(7, "java.net.ProtocolException"),
    IO(8, "java.io.IOException"),
    UNDEFINED(-1, null);

    public final int value;
    private final String className;

    ResultCode(int value, String className) {
        this.value = value;
        this.className = className;
    }

    /**
     * The code of the nearest class of the throwable (itself, then its superclasses) that has one; UNDEFINED if none.
     */
    public static ResultCode forThrowable(Throwable t) {
        // Walks up the class chain: a java.net.NoRouteToHostException, a SocketException, gives
        // SOCKET, and any other IOException gives IO.
        for (Class<?> c = t.getClass(); c != null; c = c.getSuperclass()) {
            String name = c.getName();
            for (ResultCode code : values()) {
                // OK and UNDEFINED have no class name, so they never match.
                if (name.equals(code.className)) {
                    return code;
                }
            }
        }
        return UNDEFINED;
    }
}
