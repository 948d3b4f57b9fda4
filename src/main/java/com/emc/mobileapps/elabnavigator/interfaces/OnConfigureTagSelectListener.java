package com.emc.mobileapps.elabnavigator.interfaces;

/** A vendor, family, model or version tag was checked or unchecked. */
public interface OnConfigureTagSelectListener {
    /**
     * isChecked is the tag's new state; position, name and id identify the tag.
     */
    void OnTagSelect(int position, String name, String id, boolean isChecked);
}
