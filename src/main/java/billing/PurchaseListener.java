/*
 * Renames the store listener's two callbacks: onSuccess forwards the message to onMessage and
 * onError forwards its string to onTokenUpdated, so the error channel carries new push tokens;
 * implementers also handle onPurchaseRequested.
 */
package billing;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import app.store.IdentifiedItem;

/**
 * The application's store listener under its own method names: a push message arrives as
 * onMessage and a new push token as onTokenUpdated.
 */
public interface PurchaseListener<M> extends store.PurchaseListener<M> {
    void onMessage(M message);

    void onTokenUpdated(String token);

    void onPurchaseRequested(AppCompatActivity activity, String sku, List<IdentifiedItem> upgradeSkus);

    @Override
    default void onSuccess(M message) {
        onMessage(message);
    }

    @Override
    default void onError(String token) {
        onTokenUpdated(token);
    }
}
