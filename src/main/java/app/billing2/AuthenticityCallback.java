package app.billing2;

import com.android.billingclient.api.Purchase;

/**
 * The outcome of PurchaseHandler.authenticatePurchase: whether the purchase belongs to the user,
 * or the error that kept the check from being made.
 */
public interface AuthenticityCallback {
    void onVerified(Purchase purchase, boolean success);

    void onVerificationFailed(Exception e);
}
