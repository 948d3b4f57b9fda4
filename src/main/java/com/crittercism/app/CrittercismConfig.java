package com.crittercism.app;

/**
 * Options given to {@link Crittercism#initialize}.
 */
public class CrittercismConfig {
    private String customVersionName = null;
    private boolean versionCodeToBeIncludedInVersionString = false;

    public CrittercismConfig() {
    }

    /** The version name reported instead of the package's versionName; null or empty keeps the package's. */
    public String getCustomVersionName() {
        return customVersionName;
    }

    public void setCustomVersionName(String customVersionName) {
        this.customVersionName = customVersionName;
    }

    /** Whether "-" + versionCode is appended to the reported version name. */
    public boolean isVersionCodeToBeIncludedInVersionString() {
        return versionCodeToBeIncludedInVersionString;
    }

    public void setVersionCodeToBeIncludedInVersionString(boolean include) {
        this.versionCodeToBeIncludedInVersionString = include;
    }
}
