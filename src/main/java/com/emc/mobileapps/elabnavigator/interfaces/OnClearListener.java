package com.emc.mobileapps.elabnavigator.interfaces;

/** The clear button of a configuration row was pressed. */
public interface OnClearListener {
    /**
     * position is the index of the row whose clear button was pressed.
     */
    void onClear(int position);
}
