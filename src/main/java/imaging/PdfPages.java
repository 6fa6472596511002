package imaging;

import pdf.PdfService;

/**
 * The PDF engine under the name the document rows use to count a PDF's pages and draw its first
 * page.
 */
public class PdfPages {
    public static PdfService getInstance() {
        return PdfService.getInstance();
    }
}
