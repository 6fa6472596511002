// Stands in for Google Play's billing service (the Play Store app that BillingClient binds to), a
// host service this machine does not have. A plain BillingClient that lets the app's billing code
// run: it connects, answers a SKU query with the SKUs asked for (at the price the host set with
// setProduct, else US$0.99), and answers a purchase as unpaid (PENDING, awaiting a cash payment).
// Only a test's own call, answerPaid(true), makes it answer PURCHASED. It holds no key and signs
// nothing, so the app's signature check refuses every purchase it answers.
package playbilling;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Imitates the billing client without a store. Connecting succeeds unless setAvailable(false) was
 * called, and SKU details are made up for any SKU asked for. A purchase is issued at once with no
 * purchase screen, unpaid unless answerPaid(true), and each client keeps it until it is consumed.
 */
public class PlayBillingStandIn {
    static final Map<String, Object[]> products = new HashMap<>();
    static boolean paid;
    static boolean available = true;
    static int connectionAttempts;

    /** BillingClient.newBuilder's call, building the stand-in's client. */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * The library's builder throws when no listener is set or pending purchases were not
         * enabled; this one builds a client either way.
         */
        public BillingClient build() {
            return new Client(listener);
        }
    }

    // The host's (or a test's) own hand on the service

    /** The title and price the store answers for sku. */
    public static synchronized void setProduct(String sku, String title, long priceMicros, String currencyCode) {
        products.put(sku, new Object[]{title, priceMicros, currencyCode});
    }

    /** Tests only: whether a purchase is answered paid (PURCHASED) rather than unpaid (PENDING). */
    public static synchronized void answerPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    /** Whether the service can be reached; unreachable, every connection attempt fails. */
    public static synchronized void setAvailable(boolean reachable) {
        available = reachable;
    }

    /** How many times the app has tried to connect. */
    public static synchronized int getConnectionAttempts() {
        return connectionAttempts;
    }

    static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("play billing stand-in").build();
    }

    /** The app's connection to the service. */
    static class Client extends BillingClient {
        final Handler main = new Handler(Looper.getMainLooper());
        final PurchasesUpdatedListener listener;
        /** Purchases not consumed yet, by token. */
        final Map<String, Purchase> owned = new LinkedHashMap<>();
        boolean connected;
        int orders;

        Client(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        @Override
        public void startConnection(final BillingClientStateListener stateListener) {
            final boolean reachable;
            synchronized (PlayBillingStandIn.class) {
                connectionAttempts++;
                reachable = available;
            }
            connected = reachable;
            main.post(() -> stateListener.onBillingSetupFinished(result(reachable ? BillingResponseCode.OK : BillingResponseCode.BILLING_UNAVAILABLE)));
        }

        @Override
        public void endConnection() {
            connected = false;
        }

        @Override
        public boolean isReady() {
            return connected;
        }

        @Override
        public int getConnectionState() {
            return connected ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
        }

        @Override
        public BillingResult isFeatureSupported(String feature) {
            // Every feature is reported unsupported, unlike the library, which answers OK for
            // features the store supports.
            return result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
            final List<SkuDetails> details = new ArrayList<>();
            for (String sku : params.getSkusList()) {
                Object[] product;
                synchronized (PlayBillingStandIn.class) {
                    product = products.get(sku);
                }
                // A SKU never set with setProduct is still answered, titled with its own id at
                // US$0.99, where the real store leaves unknown SKUs out of the list.
                if (product == null) {
                    product = new Object[]{sku, 990000L, "USD"};
                }
                NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
                format.setCurrency(Currency.getInstance((String) product[2]));
                JSONObject json = new JSONObject();
                try {
                    json.put("productId", sku);
                    json.put("type", params.getSkuType());
                    json.put("title", product[0]);
                    json.put("description", "");
                    json.put("price", format.format((Long) product[1] / 1e6));
                    json.put("price_amount_micros", product[1]);
                    json.put("price_currency_code", product[2]);
                    details.add(new SkuDetails(json.toString()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            main.post(() -> detailsListener.onSkuDetailsResponse(result(connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED), connected ? details : null));
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            if (!connected) {
                return result(BillingResponseCode.SERVICE_DISCONNECTED);
            }
            // zzj() and zzf() are the library's own accessors of the flow's products and obfuscated
            // account id.
            SkuDetails sku = params.zzj().get(0);
            // No purchase screen opens: the order completes at once, and only the first product in
            // the flow is bought.
            orders++;
            JSONObject json = new JSONObject();
            final Purchase purchase;
            try {
                json.put("orderId", "GPA.STANDIN-" + orders);
                json.put("packageName", activity.getPackageName());
                json.put("productId", sku.getSku());
                json.put("purchaseTime", System.currentTimeMillis());
                synchronized (PlayBillingStandIn.class) {
                    json.put("purchaseState", paid ? 0 : 4);
                }
                json.put("purchaseToken", "standin-token-" + orders + "-" + sku.getSku());
                json.put("obfuscatedAccountId", params.zzf());
                json.put("quantity", 1);
                json.put("acknowledged", false);
                purchase = new Purchase(json.toString(), "");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            owned.put(purchase.getPurchaseToken(), purchase);
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase)));
            return result(BillingResponseCode.OK);
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.OK), purchases(skuType));
        }

        @Override
        public void queryPurchasesAsync(String skuType, final PurchasesResponseListener purchasesListener) {
            final List<Purchase> list = purchases(skuType);
            main.post(() -> purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), list));
        }

        List<Purchase> purchases(String skuType) {
            return SkuType.INAPP.equals(skuType) ? new ArrayList<>(owned.values()) : new ArrayList<Purchase>();
        }

        @Override
        public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener historyListener) {
            // The history is always empty, even after purchases.
            main.post(() -> historyListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), new ArrayList<>()));
        }

        @Override
        public void consumeAsync(ConsumeParams params, final ConsumeResponseListener consumeListener) {
            final String token = params.getPurchaseToken();
            final boolean known = owned.remove(token) != null;
            main.post(() -> consumeListener.onConsumeResponse(result(known ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), token));
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener ackListener) {
            // Acknowledging only checks the token: the stored purchase keeps acknowledged false,
            // where the real store marks it acknowledged.
            final boolean known = owned.containsKey(params.getPurchaseToken());
            main.post(() -> ackListener.onAcknowledgePurchaseResponse(result(known ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED)));
        }

        @Override
        public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, final PriceChangeConfirmationListener priceListener) {
            main.post(() -> priceListener.onPriceChangeConfirmationResult(result(BillingResponseCode.FEATURE_NOT_SUPPORTED)));
        }
    }
}
