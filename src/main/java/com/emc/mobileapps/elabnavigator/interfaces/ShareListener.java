package com.emc.mobileapps.elabnavigator.interfaces;

/** The share button of a support matrix PDF row was pressed. */
public interface ShareListener {
    /**
     * groupPosition and childPosition locate the pressed row within its group.
     */
    void onClickShare(int groupPosition, int childPosition, String itemName);
}
