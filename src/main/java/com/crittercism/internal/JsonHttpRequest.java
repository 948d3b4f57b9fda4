/*
 * Builds a POST whose body is the UTF-8 bytes of a JSON object's compact text, with a JSON content
 * type. It keeps the object so describe can pretty-print it for logs.
 */
package com.crittercism.internal;

import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A POST of one JSON object.
 */
public final class JsonHttpRequest extends HttpRequest {
    private final JSONObject json;

    public JsonHttpRequest(URL url, JSONObject json) {
        // The body bytes are fixed here. Later changes to json alter what describe prints but not
        // what is sent.
        super("POST", url, jsonHeaders(), json.toString().getBytes(Charset.forName("UTF-8")));
        this.json = json;
    }

    private static Map<String, String> jsonHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        return headers;
    }

    /** The payload, for debug logs. */
    public String describe() {
        try {
            return json.toString(4);
        } catch (JSONException e) {
            return json.toString();
        }
    }
}
