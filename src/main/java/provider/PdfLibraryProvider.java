/*
 * Asks the PdfLibraryManager singleton on every call, so it returns the same PdfLibrary instance,
 * with the same init state, that PdfLibraryManager holds.
 */
package provider;

import pdf.PdfLibrary;
import pdf.PdfLibraryManager;

/**
 * Another name for PdfLibraryManager.
 */
public class PdfLibraryProvider {
    static final PdfLibraryProvider instance = new PdfLibraryProvider();

    public static PdfLibraryProvider getInstance() {
        return instance;
    }

    public PdfLibrary getLibrary() {
        return PdfLibraryManager.getInstance().getLibrary();
    }
}
