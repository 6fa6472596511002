/*
 * Eagerly created singleton whose getStore asks PlayStoreProvider for its instance on every call
 * instead of keeping a reference.
 */
package app.store;

import app.playstore.PlayStoreProvider;

/**
 * Another name for PlayStoreProvider's own instance.
 */
public class StoreProvider {
    static final StoreProvider instance = new StoreProvider();

    public static StoreProvider getInstance() {
        return instance;
    }

    public PlayStoreProvider getStore() {
        return PlayStoreProvider.getInstance();
    }
}
