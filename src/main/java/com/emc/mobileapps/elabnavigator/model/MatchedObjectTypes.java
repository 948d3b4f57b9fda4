package com.emc.mobileapps.elabnavigator.model;

/** A configuration table listed under a sub-category of /allConfigurations (subConfigInfo[]). */
public class MatchedObjectTypes extends ComponentConfiguredData {

    /**
     * Adds no fields. Because CREATOR belongs to the parent, unparcelling gives back a
     * ComponentConfiguredData.
     */
    public MatchedObjectTypes() {
    }
}
