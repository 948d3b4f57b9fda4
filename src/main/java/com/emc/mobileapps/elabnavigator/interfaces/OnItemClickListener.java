package com.emc.mobileapps.elabnavigator.interfaces;

/** A configuration row was clicked. */
public interface OnItemClickListener {
    /**
     * position is the index of the clicked row in the list.
     */
    void onItemClick(int position);
}
