package com.crittercism.app;

/**
 * Options given to {@link Crittercism#initialize}. The defaults keep the package's version name;
 * a subclass overrides the getters to change it.
 */
public class CrittercismConfig {

    /**
     * The defaults change nothing about the reported version.
     */
    public CrittercismConfig() {
    }

    /** The version name reported instead of the package's versionName; null or empty keeps the package's. */
    public String getCustomVersionName() {
        // A subclass returns a non-empty name here to have it reported.
        return null;
    }

    /** Whether "-" + versionCode is appended to the reported version name. */
    public boolean isVersionCodeToBeIncludedInVersionString() {
        // Off by default, so the version name is reported without a suffix.
        return false;
    }
}
