/*
 * Holds one Factory in a process-wide singleton; callers get it from getFactory and call create
 * with their activity.
 */
package scan;

import android.app.Activity;

/**
 * Where a replacement scan flow can be plugged in. The default factory provides none, so the
 * compose screen opens the scanner's camera screen.
 */
public class ScanFlowProvider {
    public interface Factory {
        /** Null for no replacement flow. */
        ScanFlow create(Activity activity);
    }

    private static final ScanFlowProvider instance = new ScanFlowProvider();
    /**
     * Private and never reassigned in this class, so getFactory always returns this default, whose
     * create gives null.
     */
    private Factory factory = new Factory() {
        @Override
        public ScanFlow create(Activity activity) {
            return null;
        }
    };

    public static ScanFlowProvider getInstance() {
        return instance;
    }

    public Factory getFactory() {
        return factory;
    }
}
