package com.emc.mobileapps.elabnavigator.utils;

import com.emc.mobileapps.elabnavigator.ElabApplication;

/**
 * Build-dependent constants.
 */
public class Constant {

    // The applicationId of the B2C build; the .debug and .release builds are the internal (OneDrive) ones
    public static final String B2C_APPLICATION_ID = "com.emc.mobileapps.elabnavigator";

    // Font family of the CustomFont views
    public static final String FONT_FAMILY = "sans-serif";

    /**
     * True for the B2C build, which opens PDFs with Google Drive; the others use OneDrive.
     */
    public static boolean isB2c() {
        // This compares against the running package name, so any build with another applicationId
        // answers false. ElabApplication must already exist.
        return B2C_APPLICATION_ID.equals(ElabApplication.getInstance().getPackageName());
    }
}
