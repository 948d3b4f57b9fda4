/*
 * Keeps the chosen names and the chosen id lists for each level of one component type's selection.
 * The add methods ignore nulls and duplicates, and removal and clearing work level by level.
 * getObjectIds and getObjectRecordType pick the deepest non-empty level for the query body. The
 * getters return the live lists, not copies.
 */
package com.emc.mobileapps.elabnavigator.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The vendor > family > model > version selection made for one component type.
 * {@code focusIndex} is the level being edited: 0 vendor, 1 family, 2 model, 3 version.
 */
public class CustomChooseIds {
    public static final String RECORD_FAMILY = "Family";
    public static final String RECORD_MODEL = "Model";
    public static final String RECORD_VERSION = "Version";

    public String recordType;
    public String vendorName;
    public String familyName;
    public String modelName;
    public String versionName;
    public int focusIndex;

    private final ArrayList<String> mFamilyIds = new ArrayList<>();
    private final ArrayList<String> mModelIds = new ArrayList<>();
    private final ArrayList<String> mVersionIds = new ArrayList<>();
    /**
     * Version names are tracked separately from version ids. clearVersion empties both lists, but
     * the add and remove methods each touch only one of them.
     */
    private final ArrayList<String> mVersionNames = new ArrayList<>();

    public void addFamilyId(String id) {
        addOnce(mFamilyIds, id);
    }

    public void addModelId(String id) {
        addOnce(mModelIds, id);
    }

    public void addVersionId(String id) {
        addOnce(mVersionIds, id);
    }

    public void addVersionNames(String name) {
        addOnce(mVersionNames, name);
    }

    /**
     * Because the lists hold no duplicates, one remove drops the id entirely; an absent id is
     * ignored.
     */
    public void removeFamilyId(String id) {
        mFamilyIds.remove(id);
    }

    public void removeModelId(String id) {
        mModelIds.remove(id);
    }

    public void removeVersionId(String id) {
        mVersionIds.remove(id);
    }

    public void removeVersionName(String name) {
        mVersionNames.remove(name);
    }

    /** Clears every chosen id and name below the vendor. */
    public void removeAll() {
        mFamilyIds.clear();
        mModelIds.clear();
        mVersionIds.clear();
        mVersionNames.clear();
        familyName = null;
        modelName = null;
        versionName = null;
    }

    /**
     * Unlike removeAll, the clear methods empty only the lists and leave familyName, modelName and
     * versionName set.
     */
    public void clearFamily() {
        mFamilyIds.clear();
    }

    public void clearModel() {
        mModelIds.clear();
    }

    public void clearVersion() {
        mVersionIds.clear();
        mVersionNames.clear();
    }

    public ArrayList<String> getFamilyIds() {
        return mFamilyIds;
    }

    public ArrayList<String> getModelIds() {
        return mModelIds;
    }

    public ArrayList<String> getVersionIds() {
        return mVersionIds;
    }

    public ArrayList<String> getVersionNames() {
        return mVersionNames;
    }

    public int getFamilyIdLength() {
        return mFamilyIds.size();
    }

    public int getModelIdLength() {
        return mModelIds.size();
    }

    public int getVersionNamesLength() {
        return mVersionNames.size();
    }

    /** The ids of the deepest level chosen: versions, else models, else families. */
    public List<String> getObjectIds() {
        if (!mVersionIds.isEmpty()) {
            return mVersionIds;
        }
        if (!mModelIds.isEmpty()) {
            return mModelIds;
        }
        return mFamilyIds;
    }

    /** The record type of {@link #getObjectIds()}: "Version", "Model" or "Family" (null when nothing is chosen). */
    public String getObjectRecordType() {
        if (!mVersionIds.isEmpty()) {
            return RECORD_VERSION;
        }
        if (!mModelIds.isEmpty()) {
            return RECORD_MODEL;
        }
        if (!mFamilyIds.isEmpty()) {
            return RECORD_FAMILY;
        }
        return null;
    }

    /**
     * Null values and repeats are dropped here, which keeps every list free of duplicates.
     */
    private static void addOnce(ArrayList<String> list, String value) {
        if (value != null && !list.contains(value)) {
            list.add(value);
        }
    }
}
