/*
 * Turns report text resources into plain strings by running them through String.format.
 */
package text;

/**
 * Report texts.
 */
public class TextUtil {
    /** A text resource that may hold "%%" escapes, as a plain text. */
    public static String format(String text) {
        // No arguments are passed, so "50%% off" becomes "50% off", and the text must hold no
        // other format specifier.
        return String.format(text);
    }
}
