/*
 * Callbacks for a saved query row, keyed by the query id and name; open and edit add the
 * configuration type id, and share adds the configuration name.
 */
package com.emc.mobileapps.elabnavigator.interfaces;

/** Actions on a saved query row. */
public interface OnSwipeItemClickListener {
    void OnSwipeItemClick(String id, String name, int configTypeId);

    void OnSwipeItemDel(String id, String name);

    void OnSwipeItemEdit(String id, String name, int configTypeId);

    void OnSwipeItemShare(String id, String name, String configName);
}
