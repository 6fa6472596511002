/*
 * Gets the outcome of a purchase request: an error, completion, or a launch with the sku and a
 * user data string.
 */
package app.billing2;

import com.android.billingclient.api.SkuDetails;

public interface PurchaseCallback {
    void onError(Exception e);
    void onDone();
    void onLaunchPurchase(SkuDetails skuDetails, String obfuscatedAccountId);
}
