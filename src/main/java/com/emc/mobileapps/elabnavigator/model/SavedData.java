package com.emc.mobileapps.elabnavigator.model;

/** A saved query of the list (/queries content[]). */
public class SavedData {
    public String name;
    public String id;
    public String categoryName;
    public String configName;
    /**
     * Numeric here, while SubCategoryData.config_type_id is a string, so comparing the two needs a
     * conversion.
     */
    public int configTypeId;
    public String subCategoryName;
    public String href;
}
