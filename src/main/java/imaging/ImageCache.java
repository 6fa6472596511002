package imaging;

import pdf.PdfService;

/**
 * The PDF engine under the name the document rows use (getInstance().getStore()).
 */
public class ImageCache {
    public static PdfService getInstance() {
        return PdfService.getInstance();
    }
}
