package com.emc.mobileapps.elabnavigator.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * The simple support matrices: level1 -> level2 -> level3 -> PDF files.
 * JSON {@code {"simpleMatrices":{"<level1>":{"<level2>":{"<level3>":[{"fileName":"x.pdf"}]}}}}}.
 */
public class ElabPdfMatricesResponse {

    @SerializedName("simpleMatrices")
    private Map<String, Map<String, Map<String, List<ListOfPdf>>>> mMapSimpleMatrices;

    /**
     * Null when the body has no simpleMatrices key. Otherwise get(level1).get(level2).get(level3)
     * lists that branch's PDFs.
     */
    public Map<String, Map<String, Map<String, List<ListOfPdf>>>> getmMapSimpleMatrices() {
        return mMapSimpleMatrices;
    }
}
