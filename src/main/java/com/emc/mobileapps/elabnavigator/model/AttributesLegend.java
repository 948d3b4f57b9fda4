package com.emc.mobileapps.elabnavigator.model;

/** One attribute column of a configuration table legend (/configTypeHeaders). */
public class AttributesLegend {
    public String columnName;
    public String columnDisplayName;

    @Override
    public String toString() {
        // For example, display name "Speed" and column "speed" give "Speed (speed)".
        return columnDisplayName + " (" + columnName + ")";
    }
}
