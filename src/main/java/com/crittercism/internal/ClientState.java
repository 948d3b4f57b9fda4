/*
 * A snapshot of app, device and settings values that travels with each event. It is built from an
 * AppContext and Settings through a two-step builder and written to and read from one flat JSON
 * object. toJson and fromJson turn JSONException into IOException. fromJson refuses any
 * dataVersion other than 2.0.0, so such text fails instead of loading with fields missing.
 */
package com.crittercism.internal;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state of the app, the device and the settings at the moment of an event.
 */
public final class ClientState {

    /**
     * Every new instance carries 2.0.0, which toJson writes and fromJson checks.
     */
    private String dataVersion = "2.0.0";

    public String appId;
    public String appVersion;
    public int versionCode;
    public String osVersion;
    public String deviceModel;
    public String networkType;
    public String locale;
    /** The settings set over their defaults, as a JSON object. */
    public String settings;

    /**
     * Instances come only from the Builder or from fromJson.
     */
    private ClientState() {
    }

    /**
     * org.json's put with a null value leaves the key out, so null fields are absent from the
     * text, and fromJson turns them back into null through optString(..., null).
     */
    public static String toJson(ClientState obj) throws IOException {
        try {
            JSONObject state = new JSONObject();
            state.put("dataVersion", obj.dataVersion);
            state.put("appId", obj.appId);
            state.put("appVersion", obj.appVersion);
            // Always written, because it is an int. fromJson reads a missing value as 0.
            state.put("versionCode", obj.versionCode);
            state.put("osVersion", obj.osVersion);
            state.put("deviceModel", obj.deviceModel);
            state.put("networkType", obj.networkType);
            state.put("locale", obj.locale);
            state.put("settings", obj.settings);
            return state.toString();
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
    }

    public static ClientState fromJson(String json) throws IOException {
        try {
            JSONObject state = new JSONObject(json);

            // A missing dataVersion makes getString throw, which surfaces as IOException.
            String dataVersion = state.getString("dataVersion");
            if (!"2.0.0".equals(dataVersion)) {
                throw new IOException("unsupported data version: client state " + dataVersion);
            }

            ClientState obj = new ClientState();
            obj.appId = state.optString("appId", null);
            obj.appVersion = state.optString("appVersion", null);
            obj.versionCode = state.optInt("versionCode");
            obj.osVersion = state.optString("osVersion", null);
            obj.deviceModel = state.optString("deviceModel", null);
            obj.networkType = state.optString("networkType", null);
            obj.locale = state.optString("locale", null);
            // settings is JSON text stored as a string inside this object, not as a nested object.
            obj.settings = state.optString("settings", null);
            return obj;
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Because withContext returns a SettingsStep, whose only method returns the Builder, a chain
     * started with withContext has to call withSettings before build is reachable.
     */
    public static interface ContextStep {
        SettingsStep withContext(AppContext context);
    }

    public static interface SettingsStep {
        Builder withSettings(Settings settings);
    }

    public static final class Builder implements ContextStep, SettingsStep {
        private AppContext context;
        private Settings settings;

        public Builder() {
        }

        @Override
        public SettingsStep withContext(AppContext context) {
            this.context = context;
            return this;
        }

        @Override
        public Builder withSettings(Settings settings) {
            this.settings = settings;
            return this;
        }

        public ClientState build() {
            ClientState obj = new ClientState();
            // With a null context, the app and device fields stay null and versionCode stays 0.
            // ContextItem passes null settings, so its settings field stays null too.
            if (context != null) {
                obj.appId = context.appId;
                obj.appVersion = context.appVersion.versionName;
                obj.versionCode = context.appVersion.versionCode;
                obj.osVersion = context.getOsVersion();
                obj.deviceModel = context.getDeviceModel();
                // Stored by enum constant name.
                obj.networkType = context.getNetworkType().name();
                obj.locale = context.getLocale();
            }
            if (settings != null) {
                try {
                    obj.settings = settings.toJson().toString();
                } catch (JSONException e) {
                    CrittercismLog.logSafely(e);
                }
            }
            return obj;
        }
    }
}
