package com.emc.mobileapps.elabnavigator.interfaces;

/** Lets the result fragment hand the configuration title (used for the PDF and the mail subject). */
public interface ResultFragmentListner {
    /**
     * Called from onCreateView with the configuration name or the fallback screen title.
     */
    void getPdfSubjectName(String title);
}
