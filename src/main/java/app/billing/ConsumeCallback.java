package app.billing;

import com.android.billingclient.api.Purchase;

/**
 * The server's decision on a purchase handed to ServerPurchaseConsumer: finished (consume it or
 * not) or failed. onResult and onError are the names InAppPurchaseController calls.
 */
public interface ConsumeCallback {
    void onConsumeFailed(Exception ex);

    void onConsumeFinished(Purchase purchase, boolean needServerConsume);

    default void onResult(Purchase purchase, boolean needServerConsume) {
        onConsumeFinished(purchase, needServerConsume);
    }

    default void onError(Exception ex) {
        onConsumeFailed(ex);
    }
}
