package fax.app;

/**
 * The package-bound key cipher of PackageKeyHelper. This build carries no cipher: nothing calls
 * PackageKeyHelper, and a call fails rather than give back text it did not decode.
 */
public class KeyCipher {
    public static String apply(String text, String key) {
        throw new UnsupportedOperationException("no key cipher in this build");
    }
}
