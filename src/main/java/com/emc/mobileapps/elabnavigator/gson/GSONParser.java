package com.emc.mobileapps.elabnavigator.gson;

import android.text.TextUtils;
import android.util.Log;

import com.emc.mobileapps.elabnavigator.net.HttpUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Parses a server response with Gson into the model class of the endpoint it came from.
 */
public class GSONParser {
    public static final String TAG = GSONParser.class.getSimpleName();

    private static final String QUERY_ANALYSIS = "/queryAnalysis";

    /**
     * One Gson instance is reused for every parse.
     */
    private final Gson mGson = new Gson();

    /**
     * @param json    the response body
     * @param url     the endpoint URL (e.g. {@link HttpUtils#GET_ANALYSIS}), or its path suffix
     * @param flag    true: the body is one JSON object (every caller passes true)
     * @return the parsed model, or null when the endpoint is unknown or the body cannot be parsed
     */
    public Object parseServerResponse(String json, String url, boolean flag) {
        // The endpoint is checked before the body, so an unknown URL returns null even when the
        // body is valid.
        Class<?> cls = getModelClass(url);
        if (cls == null) {
            Log.d(TAG, "No model for " + url);
            return null;
        }
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // A body that is not JSON, or that does not fit the model's field types, throws
            // JsonParseException and yields null.
            return mGson.fromJson(json, cls);
        } catch (JsonParseException e) {
            Log.e(TAG, "Cannot parse the response of " + url + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Strips the query string, then matches the full GET_ANALYSIS URL or any path ending in
     * "/queryAnalysis". For example, "x/queryAnalysis?id=3" gives AnalysisResult.
     */
    private static Class<?> getModelClass(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        if (path.equals(HttpUtils.GET_ANALYSIS) || path.endsWith(QUERY_ANALYSIS)) {
            return AnalysisResult.class;
        }
        return null;
    }
}
