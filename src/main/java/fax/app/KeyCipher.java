/*
 * Returns text exactly as it was passed and ignores key; nothing is transformed.
 */
package fax.app;

/**
 * The cipher PackageKeyHelper applies to hidden keys. This build writes no decoder for them
 * (house rule): the text comes back as the code gives it, so the store key stays empty and every
 * purchase signature check fails.
 */
public class KeyCipher {
    public static String apply(String text, String key) {
        return text;
    }
}
