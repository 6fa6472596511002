package scan;

import android.app.Activity;

/**
 * Where a replacement scan flow can be plugged in. The default factory provides none, so the
 * compose screen opens the scanner's camera screen.
 */
public class StoreFlowProvider {
    public interface Factory {
        /** Null for no replacement flow. */
        StoreFlow create(Activity activity);
    }

    private static final StoreFlowProvider instance = new StoreFlowProvider();
    private Factory factory = new Factory() {
        @Override
        public StoreFlow create(Activity activity) {
            return null;
        }
    };

    public static StoreFlowProvider getInstance() {
        return instance;
    }

    public Factory getFactory() {
        return factory;
    }
}
