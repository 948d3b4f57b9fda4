/*
 * Public fields hold a table legend, and toString renders the descriptions and the columns on one
 * line.
 */
package com.emc.mobileapps.elabnavigator.model;

import java.util.ArrayList;

/** The legend of a configuration table (/configTypeHeaders): descriptions and attribute columns. */
public class ConfigurationLegend {
    public String attributes_desc;
    public String object_desc;
    public ArrayList<AttributesLegend> attributesLegends;

    public ArrayList<AttributesLegend> getAttributesLegends() {
        return attributesLegends;
    }

    @Override
    public String toString() {
        // Each column prints through AttributesLegend.toString as "display name (column name)",
        // and a null list prints as null.
        return "ConfigurationLegend{object_desc='" + object_desc + "', attributes_desc='" + attributes_desc
                + "', attributesLegends=" + attributesLegends + "}";
    }
}
