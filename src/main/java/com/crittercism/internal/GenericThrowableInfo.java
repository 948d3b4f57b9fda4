/*
 * Converts a throwable's stack trace, cause and suppressed throwables into a tree that round-trips
 * through JSON strings. The builder wraps each stack frame and builds a report for each suppressed
 * throwable through Throwables.buildReport, while the cause is whatever the caller assigned to the
 * builder's public field. toJson nests the cause and the suppressed entries as serialized strings,
 * and fromJson recurses through them on the way back. Only dataVersion 2.0.0 is accepted.
 */
package com.crittercism.internal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON-serializable throwable object.
 *
 **/

public final class GenericThrowableInfo {

    /**
     * Null when no stack trace was captured; toJson then omits the stacktrace key, and
     * fromJsonObject restores null.
     */
    private List<GenericStackTraceElement> stackTrace;

    /**
     * The Throwable's cause. Can be null.
     */
    private GenericThrowableInfo cause;

    /**
     * Null when the throwable had no suppressed throwables; otherwise holds one report for each
     * suppressed throwable, in order.
     */
    private List<GenericThrowableInfo> suppressed;

    private String dataVersion = "2.0.0";

    private GenericThrowableInfo(List<GenericStackTraceElement> stackTrace,
            GenericThrowableInfo cause,
            List<GenericThrowableInfo> suppressed) {
        this.stackTrace = stackTrace;
        this.cause = cause;
        this.suppressed = suppressed;
    }

    private GenericThrowableInfo() {
    }

    public static ThrowableStep builder() {
        return new Builder();
    }

    public static String toJson(GenericThrowableInfo obj) throws IOException {
        try {
            JSONObject throwable = new JSONObject();

            throwable.put("dataVersion", obj.dataVersion);

            // Each optional part is written only when present, so on reading an absent key means
            // null rather than an empty list.
            if (null != obj.stackTrace) {
                JSONArray stacktrace = new JSONArray();
                for (GenericStackTraceElement ste : obj.stackTrace) {
                    if (null == ste) {
                        stacktrace.put(JSONObject.NULL);
                    } else {
                        stacktrace.put(GenericStackTraceElement.toJson(ste));
                    }
                }
                throwable.put("stacktrace", stacktrace);
            }

            if (null != obj.cause) {
                // The cause is stored as a JSON string holding its own full document, dataVersion
                // included, so reading it goes back through fromJson and its version check.
                throwable.put("cause", GenericThrowableInfo.toJson(obj.cause));
            }

            if (null != obj.suppressed) {
                JSONArray suppressed = new JSONArray();
                for (GenericThrowableInfo t : obj.suppressed) {
                    if (null == t) {
                        suppressed.put(JSONObject.NULL);
                    } else {
                        suppressed.put(GenericThrowableInfo.toJson(t));
                    }
                }
                throwable.put("suppressed", suppressed);
            }

            return throwable.toString();
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
    }

    public static GenericThrowableInfo fromJson(String json) throws IOException {
        try {
            JSONObject throwable = new JSONObject(json);

            String dataVersion = throwable.getString("dataVersion");

            if ("2.0.0".equals(dataVersion)) {
                return fromJsonObject(throwable);
            } else {
                throw new IOException("unsupported data version: client state " + dataVersion);
            }
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
    }

    private static GenericThrowableInfo fromJsonObject(JSONObject throwable) throws IOException, JSONException {
        GenericThrowableInfo obj = new GenericThrowableInfo();
        JSONArray stacktrace = throwable.optJSONArray("stacktrace");
        if (null != stacktrace) {
            List<GenericStackTraceElement> wrappedStackTrace = new ArrayList<GenericStackTraceElement>();
            for (int i = 0; i < stacktrace.length(); i++) {
                String ste = stacktrace.getString(i);
                // A slot equal to the text "null" is restored as a null frame; any other string is
                // parsed as a GenericStackTraceElement.
                if (JSONObject.NULL.toString().equals(ste)) {
                    wrappedStackTrace.add(null);
                } else {
                    wrappedStackTrace.add(GenericStackTraceElement.fromJson(ste));
                }
            }
            obj.stackTrace = wrappedStackTrace;
        } else {
            obj.stackTrace = null;
        }

        // A missing cause key means no cause; a present one is parsed recursively, so a chain of
        // causes nests one document per level.
        String cause = throwable.optString("cause", null);
        if (null != cause) {
            obj.cause = GenericThrowableInfo.fromJson(cause);
        } else {
            obj.cause = null;
        }

        JSONArray suppressed = throwable.optJSONArray("suppressed");
        if (null != suppressed) {
            List<GenericThrowableInfo> wrappedSuppressed = new ArrayList<GenericThrowableInfo>();
            for (int i = 0; i < suppressed.length(); i++) {
                String t = suppressed.getString(i);
                if (JSONObject.NULL.toString().equals(t)) {
                    wrappedSuppressed.add(null);
                } else {
                    wrappedSuppressed.add(GenericThrowableInfo.fromJson(t));
                }
            }
            obj.suppressed = wrappedSuppressed;
        } else {
            obj.suppressed = null;
        }

        return obj;
    }

    public static interface ThrowableStep {
        Builder withThrowable(Throwable t);
    }

    public static final class Builder implements ThrowableStep {
        /**
         * Must be set through withThrowable before build, since build reads its stack trace and
         * suppressed list directly.
         */
        private Throwable t;
        /**
         * Left for the caller to fill before build; build passes it on as is, and null means no
         * cause is written.
         */
        public /* nullable*/ GenericThrowableInfo cause;
        /* nullable*/ private List<GenericThrowableInfo> suppressed;

        private Builder() {
        }

        @Override
        public Builder withThrowable(Throwable t) {
            this.t = t;
            return this;
        }

        public GenericThrowableInfo build() {
            List<GenericStackTraceElement> wrappedStackTrace = null;

            // A null array leaves the wrapped trace null, which toJson then omits; an empty array
            // gives an empty list.
            StackTraceElement[] stackTrace = t.getStackTrace();
            if (stackTrace != null) {
                wrappedStackTrace = new ArrayList<GenericStackTraceElement>();

                for (int i = 0; i < stackTrace.length; i++) {
                    wrappedStackTrace.add(GenericStackTraceElement.builder()
                            .withStackTraceElement(stackTrace[i])
                            .build());
                }
            }

            // The list is created on the first suppressed throwable, so a throwable with none
            // keeps suppressed null and no suppressed key is written.
            for (Throwable s : t.getSuppressed()) {
                if (suppressed == null) {
                    suppressed = new ArrayList<GenericThrowableInfo>();
                }
                suppressed.add(Throwables.buildReport(s));
            }

            return new GenericThrowableInfo(wrappedStackTrace, cause, suppressed);
        }
    }
}
