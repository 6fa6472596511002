package app.fax;

/**
 * Menu resource id as a fixed int, so it must match the built resources.
 */
public final class MenuIds {
    public static final int menuMain = 2131165273;
}
