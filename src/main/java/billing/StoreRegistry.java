/*
 * Replaces PlayStoreProvider's shared instance by assigning its static field; each call overwrites
 * the previous one.
 */
package billing;

import app.playstore.PlayStoreProvider;

/**
 * Another name for PlayStoreProvider's own instance.
 */
public class StoreRegistry {
    public static void setProvider(PlayStoreProvider provider) {
        PlayStoreProvider.instance = provider;
    }
}
