package com.crittercism.internal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The library's settings: typed keys with defaults, and the values set over them.
 */
public final class Settings {

    public static final SettingKey<Boolean> GENERIC_USERFLOWS_ENABLED =
            new SettingKey<Boolean>("userflows.generic.enabled", Boolean.TRUE);

    /** Whether a tenant copy of the app-load user flow is kept in the local store. */
    public static final SettingKey<Boolean> TENANT_LOCAL_ENABLED =
            new SettingKey<Boolean>("tenant.local.enabled", Boolean.FALSE);

    /** Whether the app-load user flow is sent to {@link #TENANT_URL}. */
    public static final SettingKey<Boolean> TENANT_REMOTE_ENABLED =
            new SettingKey<Boolean>("tenant.remote.enabled", Boolean.FALSE);

    /** Where the tenant's app-load reports are posted. */
    public static final SettingKey<String> TENANT_URL = new SettingKey<String>("tenant.url", "");

    public static final SettingKey<Float> USERFLOW_RATE = new SettingKey<Float>("userflows.rate", 1.0f);

    /** Milliseconds of active time after which a running user flow times out. */
    public static final SettingKey<Long> DEFAULT_USERFLOW_TIMEOUT =
            new SettingKey<Long>("userflows.timeout", 60000L);

    private final Map<String, Object> values = new HashMap<String, Object>();

    /** The timeout key of one user flow name; unless set, its value is the given default timeout. */
    public static SettingKey<Long> userflowTimeout(String name, long defaultTimeout) {
        // Since lookup is by name, keys for the same flow name share one value; when none is set,
        // each key returns its own default.
        return new SettingKey<Long>("userflows.timeout." + name, defaultTimeout);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T get(SettingKey<T> key) {
        Object value = values.get(key.name);
        // A stored null reads as the default, so set(key, null) restores it.
        return value != null ? (T) value : key.defaultValue;
    }

    public boolean isEnabled(SettingKey<Boolean> key) {
        // False for anything but TRUE, null included.
        return Boolean.TRUE.equals(get(key));
    }

    public synchronized <T> void set(SettingKey<T> key, T value) {
        values.put(key.name, value);
    }

    /** The values set over the defaults. */
    public synchronized JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            // Only values set here are written; the defaults are left out.
            json.put(entry.getKey(), entry.getValue());
        }
        return json;
    }
}
