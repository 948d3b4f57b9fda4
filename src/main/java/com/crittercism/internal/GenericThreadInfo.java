/*
 * Captures a thread's name, id, state and stack trace in a form that round-trips through JSON
 * strings. The public constructor wraps each StackTraceElement as a GenericStackTraceElement and
 * also keeps its toString() text in a parallel list. toJson writes both lists, and fromJson picks
 * a parser by the stored dataVersion. Instances always write version 2.1.0, while 2.0.0 input,
 * which has no text list, is still read. The builder interfaces fix the call order to thread
 * first, then stack trace.
 */
package com.crittercism.internal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON-serializable thread object.
 */
public final class GenericThreadInfo {

    public String name;
    public long id;
    public String state;

    private List<GenericStackTraceElement> stackTrace;
    public List<String> stackTraceList;

    /**
     * Fixed at 2.1.0 for every instance, parsed ones included, so re-serializing 2.0.0 input
     * writes 2.1.0.
     */
    private String dataVersion = "2.1.0";

    private GenericThreadInfo() {
    }

    public GenericThreadInfo(String name, long id, String state, StackTraceElement[] stackTrace) {
        this.name = name;
        this.id = id;
        this.state = state;

        List<GenericStackTraceElement> genericStackTrace = new ArrayList<GenericStackTraceElement>();
        List<String> genericStackTraceList = new ArrayList<String>();
        // A null array yields two empty lists rather than null fields, so toJson can iterate both
        // without checks.
        if (stackTrace != null) {
            for (int i = 0; i < stackTrace.length; i++) {
                StackTraceElement element = stackTrace[i];
                // A null element keeps its slot in the wrapped list as null but adds nothing to
                // the text list, so for [a, null, b] the lists have lengths 3 and 2 and their
                // indices no longer line up.
                if (element == null) {
                    genericStackTrace.add(null);
                } else {
                    genericStackTrace.add(GenericStackTraceElement.builder()
                            .withStackTraceElement(element)
                            .build());
                    genericStackTraceList.add(element.toString());
                }
            }
        }
        this.stackTrace = genericStackTrace;
        this.stackTraceList = genericStackTraceList;
    }

    @Override
    public boolean equals(Object that) {
        // Compares dataVersion, name, id, state and the wrapped stack trace; the stackTraceList
        // text is part of neither equality nor hashCode.
        if (this == that) return true;
        if (that == null) return false;
        if (!(that instanceof GenericThreadInfo)) return false;

        GenericThreadInfo casted = (GenericThreadInfo)that;

        boolean equal = true;
        equal &= (dataVersion == null) ? casted.dataVersion == null : dataVersion.equals(casted.dataVersion);
        equal &= (name == null) ? casted.name == null : name.equals(casted.name);
        equal &= id == casted.id;
        equal &= (state == null) ? casted.state == null : state.equals(casted.state);
        equal &= (stackTrace == null) ? casted.stackTrace == null : stackTrace.equals(casted.stackTrace);

        return equal;
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + (null == dataVersion ? 0 : dataVersion.hashCode());
        result = 31 * result + (null == name ? 0 : name.hashCode());
        // Folds the 64-bit id into an int by XORing its high and low halves, the same mix
        // Long.hashCode uses.
        result = 31 * result + (int)(id ^ (id >>> 32));
        result = 31 * result + (null == state ? 0 : state.hashCode());
        result = 31 * result + (null == stackTrace ? 0 : stackTrace.hashCode());

        return result;
    }

    @Override
    public String toString() {
        return String.format("[GenericThreadInfo: name=%s, id=%d, state=%s, stacktrace=%s]", name, id, state, stackTrace);
    }

    public static String toJson(GenericThreadInfo obj) throws IOException {
        try {
            JSONObject thread = new JSONObject();

            thread.put("dataVersion", obj.dataVersion);
            thread.put("name", obj.name);
            thread.put("id", obj.id);
            thread.put("state", obj.state);

            JSONArray stacktrace = new JSONArray();
            // Each element is written as a JSON string that holds its own serialized object, and a
            // null element as JSON null; the parsers read the slots back with getString.
            for (GenericStackTraceElement ste : obj.stackTrace) {
                if (null == ste) {
                    stacktrace.put(JSONObject.NULL);
                } else {
                    stacktrace.put(GenericStackTraceElement.toJson(ste));
                }
            }
            thread.put("stacktrace", stacktrace);

            JSONArray stacktraceList = new JSONArray();
            for (String str : obj.stackTraceList) {
                stacktraceList.put(str);
            }
            thread.put("stacktraceList", stacktraceList);

            return thread.toString();
        } catch (JSONException e) {
            // Only the JSONException's message reaches the IOException; the original exception is
            // not attached as its cause.
            throw new IOException(e.getMessage());
        }
    }

    public static GenericThreadInfo fromJson(String json) throws IOException {
        try {
            JSONObject thread = new JSONObject(json);

            // getString throws JSONException when dataVersion is missing, and the caller receives
            // it as an IOException.
            String dataVersion = thread.getString("dataVersion");

            if ("2.0.0".equals(dataVersion)) {
                return parseV200(thread);
            } else if ("2.1.0".equals(dataVersion)) {
                return parseV210(thread);
            } else {
                throw new IOException("unsupported data version: client state " + dataVersion);
            }
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
    }

    private static GenericThreadInfo parseV200(JSONObject thread) throws IOException, JSONException {
        GenericThreadInfo obj = new GenericThreadInfo();

        // A missing name or state becomes null and a missing id becomes -1, so a partly filled
        // document still parses.
        obj.name = thread.optString("name",null);

        obj.id = thread.optLong("id", -1);

        obj.state = thread.optString("state",null);

        JSONArray stacktrace = thread.optJSONArray("stacktrace");
        List<GenericStackTraceElement> wrappedStackTrace = new ArrayList<GenericStackTraceElement>();
        if (null != stacktrace) {
            for (int i = 0; i < stacktrace.length(); i++) {
                // A slot equal to the text of JSONObject.NULL, "null", is restored as a null
                // element; any other string is parsed as a GenericStackTraceElement.
                String ste = stacktrace.getString(i);
                if (JSONObject.NULL.toString().equals(ste)) {
                    wrappedStackTrace.add(null);
                } else {
                    GenericStackTraceElement stackTraceElement = GenericStackTraceElement.fromJson(ste);
                    wrappedStackTrace.add(stackTraceElement);
                }
            }
        }
        obj.stackTrace = wrappedStackTrace;

        // Initialize stacktraceList if missing from json.
        obj.stackTraceList = new ArrayList<String>();

        return obj;
    }

    private static GenericThreadInfo parseV210(JSONObject thread) throws IOException, JSONException {
        // Reuses the 2.0.0 parser for the shared fields, then replaces its empty text list with
        // the stored stacktraceList, which stays empty when the key is absent.
        GenericThreadInfo obj = parseV200(thread);

        JSONArray stacktraceList = thread.optJSONArray("stacktraceList");
        List<String> stackTraceList = new ArrayList<String>();
        if (null != stacktraceList) {
            for (int i = 0; i < stacktraceList.length(); i++) {
                stackTraceList.add(stacktraceList.getString(i));
            }
        }
        obj.stackTraceList = stackTraceList;

        return obj;
    }

    /**
     * ThreadStep and StackTraceStep make the builder take the thread before the stack trace, with
     * each setter returning the next step.
     */
    public static interface ThreadStep {
        StackTraceStep withThread(Thread thread);
    }

    public static interface StackTraceStep {
        Builder withStackTrace(StackTraceElement[] stackTrace);
    }

    public static final class Builder implements StackTraceStep, ThreadStep {
        Thread thread;
        StackTraceElement[] stackTrace;

        private Builder() {
        }

        @Override
        public StackTraceStep withThread(Thread thread) {
            this.thread = thread;
            return this;
        }

        @Override
        public Builder withStackTrace(StackTraceElement[] stackTrace) {
            this.stackTrace = stackTrace;
            return this;
        }
    }
}
