package com.emc.mobileapps.elabnavigator.gson;

import com.google.gson.annotations.SerializedName;

/** The /queryAnalysis answer: why a query matched no support record, and what to change. */
public class AnalysisResult {

    /**
     * Each field is filled from the JSON key named in its annotation. A key absent from the body
     * leaves the field null.
     */
    @SerializedName("analysisFilters")
    public String mAnalysisFilters;

    @SerializedName("reasonForException")
    public String mReasonForException;

    @SerializedName("analysisSuggestion")
    public String mAnalysisSuggestion;

    @SerializedName("analysisMessage")
    public String mAnalysisMessage;
}
