package store;

import app.playstore.PlayStoreProvider;

/**
 * Gives InAppActivity the store config that PlayStoreProvider was built with.
 */
public class StoreConfigFactory {
    static final StoreConfigFactory instance = new StoreConfigFactory();

    public static StoreConfigFactory instance() {
        return instance;
    }

    public StoreConfigFactory settings() {
        return this;
    }

    public StoreConfig provide() {
        return (StoreConfig) PlayStoreProvider.getInstance().getConfig();
    }
}
