/*
 * A singleton whose provide asks PlayStoreProvider for its config on every call, so nothing is
 * cached here.
 */
package store;

import app.playstore.PlayStoreProvider;
import app.store.StoreConfig;

/**
 * Another way to PlayStoreProvider's store configuration.
 */
public class StoreConfigFactory {
    static final StoreConfigFactory instance = new StoreConfigFactory();

    public static StoreConfigFactory instance() {
        return instance;
    }

    /**
     * Returns the same instance, so calls can chain as instance().settings().provide().
     */
    public StoreConfigFactory settings() {
        return this;
    }

    public StoreConfig provide() {
        return PlayStoreProvider.getInstance().getConfig();
    }
}
