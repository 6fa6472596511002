/*
 * Holds one paper size in millimetres and returns it unchanged; no range check is made, so zero or
 * negative values pass straight through to callers.
 */
package app.print;

/**
 * A paper format of fixed width and height in millimetres.
 */
public class FixedPaperSize implements PaperSize {
    final int width;
    final int height;

    public FixedPaperSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
