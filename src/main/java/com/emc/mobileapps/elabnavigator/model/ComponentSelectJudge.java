/*
 * One lazily created shared instance collects the mandatory component type ids and required
 * attribute names of the current configuration, with no duplicates. The getters hand out the live
 * lists, so callers see later additions. Unless clearAll runs before another configuration is
 * loaded, the previous configuration's entries stay mixed in.
 */
package com.emc.mobileapps.elabnavigator.model;

import java.util.ArrayList;

/** Holds the mandatory component type ids and attribute names of the configuration being filled in. */
public class ComponentSelectJudge {
    private static ComponentSelectJudge sInstance;

    private final ArrayList<String> mMandatoryComponentIds = new ArrayList<>();
    private final ArrayList<String> mRequireAttrNames = new ArrayList<>();

    private ComponentSelectJudge() {
    }

    public static synchronized ComponentSelectJudge getInstance() {
        if (sInstance == null) {
            sInstance = new ComponentSelectJudge();
        }
        return sInstance;
    }

    public void clearAll() {
        mMandatoryComponentIds.clear();
        mRequireAttrNames.clear();
    }

    public void addMandatoryComponentIds(String componentTypeId) {
        // The contains check turns a repeated add of the same id into a no-op, at the cost of a
        // linear scan of the list.
        if (!mMandatoryComponentIds.contains(componentTypeId)) {
            mMandatoryComponentIds.add(componentTypeId);
        }
    }

    public void addRequiredAttrName(String attributeName) {
        if (!mRequireAttrNames.contains(attributeName)) {
            mRequireAttrNames.add(attributeName);
        }
    }

    public ArrayList<String> getMandatoryComponentIds() {
        return mMandatoryComponentIds;
    }

    public ArrayList<String> getRequrieAtrrNames() {
        return mRequireAttrNames;
    }
}
