/*
 * Receives the server's verdict on a consumable purchase and, when consumption is needed, consumes
 * it through the manager's billing client. The purchase stays in the manager's consumingPurchases
 * while the consume call runs. On success, the consumed SKUs are posted, their state returns to
 * unpurchased so they can be bought again, the purchase is posted and purchasing is cleared.
 */
package app.billing;

import android.util.Log;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import com.android.billingclient.api.ConsumeParams;

class PurchaseConsumer implements ConsumeCallback {
    final BillingManager manager;

    PurchaseConsumer(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConsumeFailed(Exception ex) {
        BillingManager.LOG.error(ex.getMessage());
        BillingManager.LOG.debug("End consumption flow.");
    }

    @Override
    public void onConsumeFinished(Purchase purchase, boolean needServerConsume) {

        if (!needServerConsume) {
            BillingManager.LOG.debug("No need Consume");
            return;
        }

        manager.consumingPurchases.add(purchase);
        manager.billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                (billingResult, purchaseToken1) -> {
                    // Removed before the result is checked, so after a failed consume the next
                    // purchase refresh can send the purchase through the server check again.
                    manager.consumingPurchases.remove(purchase);
                    if (billingResult.getResponseCode() == 0) {
                        Log.d(BillingManager.TAG, "Consumption successful. Delivering entitlement.");
                        BillingManager.LOG.debug("Consumption successful. Delivering entitlement.");
                        manager.consumedSkus.postValue(purchase.getSkus());
                        ArrayList<String> skuList = purchase.getSkus();
                        for (String sku : skuList) {
                            manager.setSkuState(sku, BillingManager.SkuState.SKU_STATE_UNPURCHASED);
                        }
                        manager.purchaseUpdates.postValue(purchase);
                        manager.purchasing.postValue(false);
                    } else {
                        Log.e(BillingManager.TAG, "Error while consuming: " + billingResult.getDebugMessage());
                        BillingManager.LOG.error("Error while consuming: " + billingResult.getDebugMessage());
                    }
                    Log.d(BillingManager.TAG, "End consumption flow.");
                    BillingManager.LOG.debug("End consumption flow.");
                });

    }
}
