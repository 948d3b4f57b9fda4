package com.crittercism.internal;

/**
 * Names one setting, its value type and its default.
 */
public final class SettingKey<T> {
    final String name;
    final T defaultValue;

    /**
     * Values are stored by name, so two keys with the same name share one value.
     */
    public SettingKey(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    @Override
    public String toString() {
        return name;
    }
}
