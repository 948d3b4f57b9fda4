package com.emc.mobileapps.elabnavigator.model;

import java.util.ArrayList;

/** The values chosen for one attribute of the query being edited. */
public class AttributeValueGroup {
    public String attributeDisplayName;
    public String filterType;
    /**
     * A group with null or empty values is left out of the query body.
     */
    public ArrayList<String> attributeValues;
}
