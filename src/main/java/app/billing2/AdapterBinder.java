/*
 * Implements PurchaseHandler around one Account, reading its user id both when launching and when
 * checking purchases.
 */
package app.billing2;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import model.Account;

/**
 * Ties purchases to the user: a purchase is launched with the user's id as its obfuscated account
 * id, and a purchase counts as the user's only when it carries that id.
 */
public class AdapterBinder implements PurchaseHandler {
    final Account user;

    public AdapterBinder(Account user) {
        this.user = user;
    }

    @Override
    public void launchPurchase(SkuDetails skuDetails, PurchaseCallback callback) {
        callback.onLaunchPurchase(skuDetails, user.getUserId());
    }

    @Override
    public void authenticatePurchase(Purchase purchase, AuthenticityCallback callback) {
        AccountIdentifiers ids = purchase.getAccountIdentifiers();
        callback.onVerified(purchase, ids != null && user.getUserId().equals(ids.getObfuscatedAccountId()));
    }
}
