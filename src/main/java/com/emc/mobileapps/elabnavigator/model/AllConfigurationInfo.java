package com.emc.mobileapps.elabnavigator.model;

import java.util.ArrayList;

/** One configuration table as sent by /allConfigurationsInfo: its components and attributes. */
public class AllConfigurationInfo {
    public String category;
    public String description;
    /**
     * Held as an int here, while ConfigureTableData keeps config_type_id as a String.
     */
    public int config_type_id;
    public String config_type_name;
    public ArrayList<ComponentConfiguredData> matchedObjectTypes;
    public ArrayList<AttributesData> attributesData;
}
