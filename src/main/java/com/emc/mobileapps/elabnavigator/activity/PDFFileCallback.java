package com.emc.mobileapps.elabnavigator.activity;

import java.io.File;

/** Receives the downloaded result PDF. */
public interface PDFFileCallback {
    void pdfFile(File file);
}
