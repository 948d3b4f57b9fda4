package com.emc.mobileapps.elabnavigator.model;

import com.google.gson.annotations.SerializedName;

/** A support matrix PDF found by dessm/search: {@code {"fileName","level1","level2","level3"}}. */
public class SearchPDFResults {

    /**
     * Only fileName and level2 are mapped; Gson ignores the level1 and level3 keys of the result.
     */
    @SerializedName("fileName")
    private String fileName;

    @SerializedName("level2")
    private String level2;

    public String getFileName() {
        return fileName;
    }

    public String getLevel2() {
        return level2;
    }
}
