/*
 * Starts a purchase for a sku and checks a returned purchase's authenticity, each reporting
 * through its own callback.
 */
package app.billing2;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

public interface PurchaseHandler {
    void launchPurchase(SkuDetails skuDetails, PurchaseCallback callback);
    void authenticatePurchase(Purchase purchase, AuthenticityCallback callback);
}
