/*
 * Only consume needs implementing; its result arrives later through the ConsumeCallback, not as a
 * return value.
 */
package app.billing;

import com.android.billingclient.api.Purchase;

/**
 * Has the server check a purchase before BillingManager consumes it; the answer goes to the
 * callback. checkPurchase is another name for consume.
 */
public interface ServerPurchaseConsumer {
    void consume(Purchase purchase, ConsumeCallback callback);

    default void checkPurchase(Purchase purchase, ConsumeCallback callback) {
        consume(purchase, callback);
    }
}
