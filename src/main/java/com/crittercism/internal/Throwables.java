package com.crittercism.internal;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class Throwables {

    /**
     * Returns the name of the root cause of a throwable.
     *
     * @param t The throwable to fetch the root cause from.
     * @return The root cause.
     */
    public static String getRootCauseName(Throwable t) {
        // These carry their own exception name, which is returned instead of walking causes.
        if (t instanceof BaseTraceException) {
            return ((BaseTraceException) t).exceptionName;
        }
        Throwable current = t;
        for (;;) {
            String currentName = current.getClass().getName();
            t = current.getCause();
            // A cause that is the throwable itself ends the walk, as does a null cause.
            if (t == null || t == current) {
                return currentName;
            }
            current = t;
        }
    }

    /**
     * Takes a throwable and returns the message if present or an empty string.
     *
     * @param throwable Should contain the message to be returned.
     * @return Message will be returned.
     */
    public static String getMessageOrEmpty(Throwable throwable) {
        String m = throwable.getMessage();
        return m == null ? "" : m;
    }

    /**
     * Format a stack trace from a throwable.
     *
     * @param throwable Contains the stack trace to be formatted.
     * @return Returns the formatted stack trace.
     */
    public static String getStackTraceString(Throwable throwable) {
    	StringWriter s = new StringWriter();
    	PrintWriter p = new PrintWriter(s);
    	throwable.printStackTrace(p);
    	return s.toString();
    }

    public static GenericThrowableInfo buildReport(Throwable throwable) {
        GenericThrowableInfo.Builder genericErrorBuilder = GenericThrowableInfo.builder().withThrowable(throwable);
        Throwable cause = throwable.getCause();
        // Same self-cause guard as getRootCauseName. Recursion depth equals the length of the
        // cause chain.
        if (cause != null && throwable != cause) {
            genericErrorBuilder.cause = buildReport(cause);
        }
        return genericErrorBuilder.build();
    }

    /**
     * Returns the 1-based index of the first frame whose class was not loaded by the system class
     * loader or any of its parents, or -1 if there is none. A first such frame at st[2] returns 3.
     * Classes that cannot be loaded are skipped.
     */
    public static int findAppFrame(Throwable throwable) {
    	StackTraceElement[] st = throwable.getStackTrace();
    	
    	for (int i = 0; i < st.length; i++) {
    		StackTraceElement stackTraceElement = st[i];
    		Class<?> cls;
			try {
				cls = Class.forName(stackTraceElement.getClassName());
			} catch (ClassNotFoundException e) {
				continue;
			}
			boolean systemClass = false;
			ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
			while(systemClassLoader != null){
				if (cls.getClassLoader() == systemClassLoader) {
					systemClass = true;
					break;
				}
				systemClassLoader = systemClassLoader.getParent();
			}
			if (systemClass == false) {
				return i+1;
			}
    	}
    	return -1;
    }
}
