/*
 * Exposes a page's width and height in millimetres for printing and scanning.
 */
package app.print;

/**
 * A paper format by its page size in millimetres (what the scanner's "pageWidth"/"pageHeight"
 * extras take).
 */
public interface PaperSize {
    int getWidth();

    int getHeight();
}
