/*
 * Copies a StackTraceElement's class, method, file and line into a plain value object that can be
 * compared, hashed, printed, and written to or read from a JSON object. Instances come only from
 * the builder or from fromJson. fromJson accepts only dataVersion 2.0.0 and turns JSON errors into
 * IOException.
 */
package com.crittercism.internal;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON-serializable stack trace element.
 */
public final class GenericStackTraceElement {

    private String dataVersion = "2.0.0";

    public String className;
    public String methodName;
    public String fileName;
    public int lineNumber;

    private GenericStackTraceElement() {
    }

    /**
     * Returns the step type, and the Builder's constructor is private, so withStackTraceElement
     * must be called before build is reachable.
     */
    public static StackTraceElementStep builder() {
        return new Builder();
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) return true;
        if (!(that instanceof GenericStackTraceElement)) return false;

        GenericStackTraceElement casted = (GenericStackTraceElement) that;
        // The four copied fields are compared null-safely. dataVersion is not part of equality.
        return equal(className, casted.className)
                && equal(methodName, casted.methodName)
                && equal(fileName, casted.fileName)
                && lineNumber == casted.lineNumber;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal elements hash alike. A null string counts as 0.
        int result = 0;
        result = 31 * result + (null == className ? 0 : className.hashCode());
        result = 31 * result + (null == methodName ? 0 : methodName.hashCode());
        result = 31 * result + (null == fileName ? 0 : fileName.hashCode());
        result = 31 * result + lineNumber;
        return result;
    }

    @Override
    public String toString() {
        // Example: "a.B.run(B.java:12)". A null file name prints as "null".
        return className + "." + methodName + "(" + fileName + ":" + lineNumber + ")";
    }

    /**
     * org.json leaves null strings out, and fromJson reads them back as null.
     */
    public static String toJson(GenericStackTraceElement obj) throws IOException {
        try {
            JSONObject element = new JSONObject();
            element.put("dataVersion", obj.dataVersion);
            element.put("className", obj.className);
            element.put("methodName", obj.methodName);
            element.put("fileName", obj.fileName);
            element.put("lineNumber", obj.lineNumber);
            return element.toString();
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
    }

    public static GenericStackTraceElement fromJson(String json) throws IOException {
        try {
            JSONObject element = new JSONObject(json);

            String dataVersion = element.getString("dataVersion");
            if (!"2.0.0".equals(dataVersion)) {
                throw new IOException("unsupported data version: stack trace element " + dataVersion);
            }

            GenericStackTraceElement obj = new GenericStackTraceElement();
            obj.className = element.optString("className", null);
            obj.methodName = element.optString("methodName", null);
            obj.fileName = element.optString("fileName", null);
            // getInt makes a missing line number an error, while missing strings simply become
            // null.
            obj.lineNumber = element.getInt("lineNumber");
            return obj;
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
    }

    public static interface StackTraceElementStep {
        Builder withStackTraceElement(StackTraceElement element);
    }

    public static final class Builder implements StackTraceElementStep {
        private StackTraceElement element;

        private Builder() {
        }

        @Override
        public Builder withStackTraceElement(StackTraceElement element) {
            this.element = element;
            return this;
        }

        /**
         * A Builder with no element set, or with null passed in, throws NullPointerException here.
         */
        public GenericStackTraceElement build() {
            GenericStackTraceElement obj = new GenericStackTraceElement();
            obj.className = element.getClassName();
            obj.methodName = element.getMethodName();
            // StackTraceElement gives null when the file name is unknown, and a negative line
            // number when the line is unknown (-2 for a native method). These values are stored as
            // they are.
            obj.fileName = element.getFileName();
            obj.lineNumber = element.getLineNumber();
            return obj;
        }
    }
}
