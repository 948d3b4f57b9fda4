package com.emc.mobileapps.elabnavigator.model;

/**
 * A component found by /filterSearch. The object id is the path
 * {@code typeId/vendorId[/familyId[/modelId[/versionId]]]}.
 */
public class FilterSearchResult {
    /**
     * For example, "5/12/40" stops at the family level: type 5, vendor 12, family 40.
     */
    private final String objectId;
    private final String displayName;
    private final String vendor;

    public FilterSearchResult(String objectId, String displayName, String vendor) {
        this.objectId = objectId;
        this.displayName = displayName;
        this.vendor = vendor;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getVendor() {
        return vendor;
    }
}
