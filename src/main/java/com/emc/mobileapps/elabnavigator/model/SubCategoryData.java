package com.emc.mobileapps.elabnavigator.model;

import java.util.ArrayList;

/** A configuration table (or sub-category) inside a category of /allConfigurations. */
public class SubCategoryData {
    public String config_type_name;
    /**
     * Kept as a string, unlike SavedData.configTypeId, which is an int.
     */
    public String config_type_id;
    public String category;
    public String descript;
    public ArrayList<ComponentConfiguredData> componentConfiguredDataList;
}
