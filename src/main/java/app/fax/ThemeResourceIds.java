/*
 * Groups two fixed int constants in a final class that can still be instantiated.
 */
package app.fax;

public final class ThemeResourceIds {
    public static final int themeAlphaId = 2132279300;
    public static final int themeBetaId = 2132279302;

    public ThemeResourceIds() {
    }
}
