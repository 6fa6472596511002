/*
 * Only onConsumeFailed and onConsumeFinished need implementing; the default onError and onResult
 * forward to them unchanged, so callers using either pair of names reach the same code.
 */
package app.billing;

import com.android.billingclient.api.Purchase;

/**
 * The server's decision on a purchase: consume it (needServerConsume) or not, or a failure.
 * onResult and onError are other names for onConsumeFinished and onConsumeFailed.
 */
public interface ConsumeCallback {
    void onConsumeFailed(Exception ex);

    void onConsumeFinished(Purchase purchase, boolean needServerConsume);

    default void onError(Exception ex) {
        onConsumeFailed(ex);
    }

    default void onResult(Purchase purchase, boolean needServerConsume) {
        onConsumeFinished(purchase, needServerConsume);
    }
}
