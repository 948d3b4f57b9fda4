package com.emc.mobileapps.elabnavigator.model;

import com.google.gson.annotations.SerializedName;

/** A PDF of the simple support matrices: {@code {"fileName":"x.pdf"}}. */
public class ListOfPdf {

    /**
     * Only fileName is mapped; other keys of a PDF entry are ignored.
     */
    @SerializedName("fileName")
    private String mFilename;

    public String getmFilename() {
        return mFilename;
    }
}
