package com.emc.mobileapps.elabnavigator.model;

import java.util.ArrayList;

/** A category of configuration tables (/allConfigurations content[]). */
public class ConfigureTableData {
    /**
     * Kept as text here, while AllConfigurationInfo holds the same kind of id as an int.
     */
    public String config_type_id;
    public String category;
    public ArrayList<SubCategoryData> subCategoryData;
}
