package com.emc.mobileapps.elabnavigator.model;

/** The selection made for one component type of the query being edited. */
public class ObjectGroup {
    public String objectTypeId;
    /**
     * A null or empty selection is skipped when the query body is built.
     */
    public CustomChooseIds customChooseIds;
}
