/*
 * A two-method callback typed by the message type M, which matches the M of the Store that hands
 * it out.
 */
package store;

/**
 * Receives what the store provider passes on: push messages (onSuccess) and new push tokens
 * (onError carries the token).
 */
public interface PurchaseListener<M> {
    void onSuccess(M message);

    void onError(String token);
}
