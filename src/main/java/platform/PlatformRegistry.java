/*
 * Keeps one Platform in a static field; each register call replaces the previous one.
 */
package platform;

/**
 * Holds the platform registered at application start.
 */
public class PlatformRegistry {
    static Platform platform;

    public static void register(Platform platform) {
        PlatformRegistry.platform = platform;
    }
}
