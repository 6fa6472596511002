package app.billing;

import com.android.billingclient.api.Purchase;

/**
 * Has the server check a purchase whose signature passed; the answer goes to the callback.
 * checkPurchase is the name BillingManager calls.
 */
public interface ServerPurchaseConsumer {
    void consume(Purchase purchase, ConsumeCallback callback);

    default void checkPurchase(Purchase purchase, ConsumeCallback callback) {
        consume(purchase, callback);
    }
}
