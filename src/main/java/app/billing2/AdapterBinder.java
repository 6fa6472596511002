package app.billing2;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import model.Account;

/**
 * Ties purchases to the user: the billing flow is started with the user's id as the obfuscated
 * account id, and a purchase is authentic only when it carries that id back.
 */
public class AdapterBinder implements PurchaseHandler {
    final Account user;

    public AdapterBinder(Account user) {
        this.user = user;
    }

    @Override
    public void launchPurchase(SkuDetails skuDetails, PurchaseCallback callback) {
        String accountId = user.getUserId();
        if (accountId == null || accountId.isEmpty()) {
            callback.onError(new Exception("Cannot find your user data"));
            return;
        }
        callback.onLaunchPurchase(skuDetails, accountId);
    }

    @Override
    public void authenticatePurchase(Purchase purchase, AuthenticityCallback callback) {
        AccountIdentifiers ids = purchase.getAccountIdentifiers();
        callback.onVerified(purchase, ids != null && user.getUserId().equals(ids.getObfuscatedAccountId()));
    }
}
