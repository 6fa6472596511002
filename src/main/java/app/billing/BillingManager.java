/*
 * Wraps the Play Billing client in a process-wide singleton. It tracks which configured SKUs are
 * owned and publishes that, plus SKU details, purchase events and user messages, through LiveData.
 * setSkus stores the SKU lists, starts the connection and builds one state LiveData and one
 * details LiveData per SKU. After a successful setup, onBillingSetupFinished queries details and
 * refreshes purchases; failed or lost connections are retried with a doubling delay. Every
 * purchase list, from a refresh or from onPurchasesUpdated, goes through processPurchases, which
 * checks the signature, updates SKU state and then either acknowledges the purchase or hands
 * consumables to the server consumer and PurchaseConsumer.
 */
package app.billing;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.playstore.PlayStoreProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers itself as the purchase, connection-state and SKU-details listener, so every Play
 * callback lands in this one object and shares its fields.
 */
public class BillingManager implements LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener {

    final static String TAG = BillingManager.class.getSimpleName();
    final static Logger LOG = LoggerFactory.getLogger(BillingManager.class);

    /**
     * Maps billing response codes to user-facing text for the default branch of
     * onPurchasesUpdated. Codes 0, 1 and 5 (OK, USER_CANCELED, DEVELOPER_ERROR) have their own
     * cases there, so their entries are never looked up.
     */
    static final Map<Integer, String> ERROR_MESSAGES = new HashMap<Integer, String>(){
        {
            put(-3, "The request has reached the maximum timeout before Google Play responds.");
            put(-2,"Requested feature is not supported by Play Store on the current device.");
            put(-1,"Play Store service is not connected now - potentially transient state.");
            put(0,"Success.");
            put(1,"User pressed back or canceled a dialog.");
            put(2,"Network connection is down.");
            put(3,"Billing API version is not supported for the type requested.");
            put(4,"Requested product is not available for purchase.");
            put(5,"Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest.");
            put(6,"Fatal error during the API action.");
            put(7,"Failure to purchase since item is already owned.");
            put(8,"Failure to consume since item is not owned.");

        }
    };

    /**
     * Main-looper handler used only by scheduleReconnect, so delayed reconnect attempts always run
     * on the main thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    Application application;
    /**
     * Must be set through setServerConsumer before a consumable purchase arrives; while it is
     * null, consumePurchase only logs and the purchase stays unconsumed.
     */
    ServerPurchaseConsumer serverConsumer = null;

    /**
     * True from a successful setup until a disconnect; resume refreshes purchases only while it is
     * set.
     */
    private boolean connected = false;

    /**
     * These collections are filled in place by setSkus and never reassigned, so the lists handed
     * to processPurchases from refresh callbacks reflect the current configuration.
     */
    private List<String> inAppSkus = new ArrayList<>();
    private List<String> subscriptionSkus = new ArrayList<>();
    /**
     * SKUs whose purchases are consumed through the server check instead of being acknowledged.
     */
    private Set<String> consumableSkus = new HashSet<>();

    /**
     * One state LiveData per configured SKU. A SKU missing from this map is treated as unknown
     * everywhere: it is logged and never tracked.
     */
    private final Map<String, MutableLiveData<SkuState>> skuStates;
    /**
     * launchBillingFlow reads the latest value here, so a flow for a SKU can start only after a
     * details response has filled its entry.
     */
    private final Map<String, MutableLiveData<SkuDetails>> skuDetailsLiveData;

    /**
     * Fires once per successful details response, so with both in-app and subscription SKUs
     * configured it emits up to two lists per query.
     */
    private final livedata.SingleLiveEvent<List<SkuDetails>> skuDetailsList;
    /**
     * Purchases with an outstanding consumeAsync call. PurchaseConsumer adds a purchase before
     * consuming and removes it in the callback; consumePurchase skips any purchase found here.
     */
    final Set<Purchase> consumingPurchases;
    /**
     * Posts a purchase after its acknowledgement or consumption succeeds.
     */
    final livedata.SingleLiveEvent<Purchase> purchaseUpdates;
    private final livedata.SingleLiveEvent<String> messages;

    final livedata.SingleLiveEvent<List<String>> consumedSkus;
    /**
     * True after a billing flow launches OK. Cancel, errors, a null purchase list and a finished
     * consumption set it back to false.
     */
    final MutableLiveData<Boolean> purchasing;

    /**
     * Delay before the next reconnect. Each scheduled attempt doubles it up to 15 minutes, and a
     * successful setup resets it. Example of successive retries: 1 s, 2 s, 4 s, up to 512 s, then
     * 900 s from the eleventh failure on.
     */
    private long retryDelay = TimeUnit.SECONDS.toMillis(1);
    /**
     * Time of the last successful details response, on the elapsedRealtime clock. Starting at
     * minus 4 hours makes the first onActive check see the details as stale and query them.
     */
    private long skuRefreshTime = -TimeUnit.HOURS.toMillis(4);


    /**
     * Shared with PurchaseConsumer, which issues consume calls on it.
     */
    final BillingClient billingClient;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile BillingManager instance;



    /**
     * Private, so instances come only from getInstance. Pending purchases are enabled, which is
     * why PENDING purchase states can reach processPurchases.
     */
    private BillingManager(Application application) {
        this.application = application;
        skuStates = new HashMap<>();
        skuDetailsLiveData = new HashMap<>();
        skuDetailsList = new livedata.SingleLiveEvent<>();

        consumingPurchases = new HashSet<>();
        purchaseUpdates = new livedata.SingleLiveEvent<>();
        messages = new livedata.SingleLiveEvent<>();

        consumedSkus = new livedata.SingleLiveEvent<>();
        purchasing = new MutableLiveData<>();

        // The client is only built here; setSkus starts the connection.
        this.billingClient = playbilling.PlayBillingStandIn.newBuilder(application)
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    /**
     * Creates fresh state and details LiveData for each SKU and replaces any entries already
     * stored under the same SKU.
     */
    private void initSkuLiveData(List<String> skus) {
        for (String sku : skus) {
            MutableLiveData<SkuState> skuStateLiveData = new MutableLiveData<>();
            MutableLiveData<SkuDetails> skuDetailsLD = new MutableLiveData<SkuDetails>() {
                @Override
                protected void onActive() {
                    // Runs when the details LiveData gains its first active observer. The shared
                    // timestamp is set before querying, so when several SKUs become observed
                    // together, only the first triggers a query.
                    if ((SystemClock.elapsedRealtime() - skuRefreshTime) > TimeUnit.HOURS.toMillis(4)) {
                        skuRefreshTime = SystemClock.elapsedRealtime();
                        Log.v(TAG, "Skus not fresh, requerying");
                        LOG.debug("Skus not fresh, requerying");
                        querySkuDetails();
                    }
                }
            };

            skuStates.put(sku, skuStateLiveData);
            skuDetailsLiveData.put(sku, skuDetailsLD);
        }
    }

    private void consumePurchase(Purchase purchase) {
        // A purchase whose consume call is still running is not sent to the server again, for
        // example when a refresh lands during consumption.
        if (consumingPurchases.contains(purchase)) {
            LOG.error("already consuming");
            return;
        }

        // the server decides whether the purchase gets consumed
        if (serverConsumer != null) {
            // A new PurchaseConsumer per call receives the server's verdict and performs the
            // actual consume only if the server asks for it.
            serverConsumer.checkPurchase(purchase, new PurchaseConsumer(this));
        } else {
            LOG.error("serverPurchaseConsume not set!");
        }

    }

    /**
     * Once the instance exists, the application passed on later calls is ignored.
     */
    public static BillingManager getInstance(Application application) {
        if (instance == null) {
            synchronized (BillingManager.class) {
                if (instance == null) {
                    instance = new BillingManager(application);
                }
            }
        }
        return instance;
    }


    /**
     * Uses setValue, which LiveData allows only on the main thread, so setSkus must be called
     * there.
     */
    private void resetState() {
        initSkuLiveData(inAppSkus);
        initSkuLiveData(subscriptionSkus);
        purchasing.setValue(false);
    }

    /**
     * Passes the purchase JSON, its signature and the provider's public key to
     * Security.verifyPurchase. With no PlayStoreProvider created, it returns false and every
     * purchased item is treated as having an invalid signature.
     */
    private boolean isSignatureValid(Purchase purchase) {
        if (PlayStoreProvider.getInstance() != null) {
            return Security.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature(), PlayStoreProvider.getInstance().getPublicKey());
        }
        return false;
    }


    /**
     * knownAutoSkus names the SKUs of one type to mark unpurchased when no purchase in this list
     * mentions them. onPurchasesUpdated passes null, so SKUs absent from an update keep their
     * state.
     */
    private void processPurchases(List<Purchase> purchaseList, List<String> knownAutoSkus) {
        // Known SKUs are collected here whatever the purchase's state or signature, so pending or
        // unverified purchases also keep their SKUs from being reset at the end.
        HashSet<String> incomingPurchases = new HashSet<>();
        if (null != purchaseList) {
            for (Purchase purchase : purchaseList) {
                ArrayList<String> purchaseSkus = purchase.getSkus();
                for (String sku : purchaseSkus) {
                    MutableLiveData<SkuState> skuStateLiveData = skuStates.get(sku);
                    if (null == skuStateLiveData) {
                        Log.e(TAG, "Unknown SKU " + sku
                                + ". Check to make sure SKU matches SKUS in the Play developer console.");
                        LOG.error("Unknown SKU " + sku
                                + ". Check to make sure SKU matches SKUS in the Play developer console.");
                    } else {
                        incomingPurchases.add(sku);
                    }
                }

                int purchaseState = purchase.getPurchaseState();
                if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                    // Only a verified PURCHASED purchase updates state and is acknowledged or
                    // consumed. One with a bad signature leaves its SKU state unchanged but still
                    // counts as incoming.
                    if (isSignatureValid(purchase)) {
                        updateSkuStates(purchase);

                        // A consumable followed by a non-consumable clears the flag and stops the
                        // scan. Example: SKUs [coin, pro] with only coin consumable set the flag
                        // on coin, then hit pro, clear it and break, so the purchase goes to
                        // acknowledgement instead.
                        boolean containsConsumable = false;
                        purchaseSkus = purchase.getSkus();
                        for (String sku : purchaseSkus) {
                            if (consumableSkus.contains(sku)) {
                                containsConsumable = true;
                            } else if (containsConsumable) {
                                Log.e(TAG, "Purchase cannot contain a mixture of consumable"
                                        + "and non-consumable items: " + purchase.getSkus().toString());
                                LOG.error("Purchase cannot contain a mixture of consumable"
                                        + "and non-consumable items: " + purchase.getSkus().toString());
                                // a mixed purchase is not consumed
                                containsConsumable = false;
                                break;
                            }
                        }

                        if (containsConsumable) {
                            consumePurchase(purchase);
                        } else if (!purchase.isAcknowledged())  {
                            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                                    billingResult -> {
                                        // Response code 0 is BillingResponseCode.OK; only then
                                        // does the state become acknowledged and the purchase get
                                        // posted.
                                        if (billingResult.getResponseCode() == 0) {
                                            ArrayList<String> skuList = purchase.getSkus();
                                            for (String sku : skuList) {
                                                setSkuState(sku, SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
                                            }
                                            purchaseUpdates.postValue(purchase);
                                        }
                                    });

                        }
                    } else {
                        Log.e(TAG,
                                "Invalid signature on purchase. Check to make sure your public key is correct.");
                        LOG.error("Invalid signature on purchase. Check to make sure your public key is correct.");
                    }
                } else {
                    // Non-purchased states update SKU state without signature verification; a
                    // pending purchase also posts an explanatory message.
                    updateSkuStates(purchase);
                    if (purchaseState == Purchase.PurchaseState.PENDING) {
                        LOG.debug("Current Purchase is pending.");
                        messages.postValue("Current Purchase is pending. Purchase of an in-app item by choosing cash as your form of payment. You can then choose a physical store where you will complete the transaction and receive a code through both notification and email. When you arrives at the physical store, they can redeem the code with the cashier and pay with cash. Google then notifies both this APP and you that cash has been received. Our app can then grant entitlement to you.");
                    } else if (purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                        LOG.debug("Purchase.PurchaseState UNSPECIFIED_STATE");
                        messages.postValue("Purchase.PurchaseState UNSPECIFIED_STATE");
                    }
                }
            }
        } else {
            Log.d(TAG, "Empty purchase list.");
            LOG.debug("Empty purchase list.");
        }

        // Marks every SKU of this type that appeared in no purchase as unpurchased. A null or
        // empty purchase list therefore resets all of them.
        if (null != knownAutoSkus) {
            for (String sku : knownAutoSkus) {
                if (!incomingPurchases.contains(sku)) {
                    setSkuState(sku, SkuState.SKU_STATE_UNPURCHASED);
                }
            }
        }
    }

    /**
     * Each non-empty SKU type is queried separately, so onSkuDetailsResponse receives up to two callbacks per call.
     */
    private void querySkuDetails() {
        if (inAppSkus != null && !inAppSkus.isEmpty()) {
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setType("inapp")
                    .setSkusList(inAppSkus)
                    .build();
            billingClient.querySkuDetailsAsync(params, this);
        }

        if (subscriptionSkus != null && !subscriptionSkus.isEmpty()) {
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setType("subs")
                    .setSkusList(subscriptionSkus)
                    .build();
            billingClient.querySkuDetailsAsync(params, this);
        }
    }

    /**
     * Posts the attempt after the current delay, then doubles the delay for the next failure,
     * capped at 900000 ms.
     */
    private void scheduleReconnect() {
        MAIN_HANDLER.postDelayed(() -> billingClient.startConnection(BillingManager.this),
                retryDelay);
        retryDelay = Math.min(retryDelay * 2, TimeUnit.MINUTES.toMillis(15));
    }

    /**
     * PURCHASED means verified but not yet acknowledged; UNPURCHASED is also set after a
     * successful consume, so consumables can be bought again.
     */
    enum SkuState {
        SKU_STATE_UNPURCHASED,
        SKU_STATE_PENDING,
        SKU_STATE_PURCHASED,
        SKU_STATE_PURCHASED_AND_ACKNOWLEDGED,
    }

    /**
     * Uses postValue, so billing callbacks on any thread may call it. Unknown SKUs are only
     * logged.
     */
    final void setSkuState(String sku, SkuState newSkuState) {
        MutableLiveData<SkuState> skuStateLiveData = skuStates.get(sku);
        if (skuStateLiveData == null) {
            Log.e(TAG, "Unknown SKU " + sku + ". Check to make sure SKU matches SKUS in the Play developer console.");
            LOG.error("Unknown SKU " + sku + ". Check to make sure SKU matches SKUS in the Play developer console.");
        } else {
            skuStateLiveData.postValue(newSkuState);
        }
    }

    /**
     * For each known SKU in the purchase: PURCHASED maps to PURCHASED or
     * PURCHASED_AND_ACKNOWLEDGED depending on the acknowledged flag, PENDING maps to PENDING, and
     * UNSPECIFIED_STATE maps to UNPURCHASED. Any other value is only logged.
     */
    private void updateSkuStates(Purchase purchase) {
        ArrayList<String> purchaseSkus = purchase.getSkus();
        for (String sku : purchaseSkus) {
            MutableLiveData<SkuState> skuStateLiveData = skuStates.get(sku);
            if (null == skuStateLiveData) {
                Log.e(TAG, "Unknown SKU " + sku
                        + ". Check to make sure SKU matches SKUS in the Play developer console.");
                LOG.error("Unknown SKU " + sku
                        + ". Check to make sure SKU matches SKUS in the Play developer console.");
                continue;
            }

            switch (purchase.getPurchaseState()) {
                case Purchase.PurchaseState.PURCHASED: {
                    if (purchase.isAcknowledged()) {
                        skuStateLiveData.postValue(SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
                    } else {
                        skuStateLiveData.postValue(SkuState.SKU_STATE_PURCHASED);
                    }
                    break;
                }
                case Purchase.PurchaseState.PENDING: {
                    skuStateLiveData.postValue(SkuState.SKU_STATE_PENDING);
                    break;
                }
                case Purchase.PurchaseState.UNSPECIFIED_STATE: {
                    skuStateLiveData.postValue(SkuState.SKU_STATE_UNPURCHASED);
                    break;
                }
                default: {
                    Log.e(TAG, "Purchase in unknown state: " + purchase.getPurchaseState());
                    LOG.error("Purchase in unknown state: " + purchase.getPurchaseState());
                }
            }
        }
    }


    public LiveData<Boolean> getPurchasing() {
        return purchasing;
    }


    public void launchBillingFlow(final Activity activity, final String sku, final String accountId,
                                  final String... oldSkus) {
        MutableLiveData<SkuDetails> skuDetailsLD = skuDetailsLiveData.get(sku);
        SkuDetails skuDetails = skuDetailsLD == null ? null : skuDetailsLD.getValue();
        if (null != skuDetails) {

            if (null != oldSkus && oldSkus.length > 0) {
                billingClient.queryPurchasesAsync(SkuType.SUBS, (billingResult, purchases) -> {
                    List<Purchase> purchaseList = new LinkedList<>();
                    if (billingResult.getResponseCode() != 0) {
                        Log.e(TAG, "Problem getting purchases: " + billingResult.getDebugMessage());
                        LOG.error("Problem getting purchases: " + billingResult.getDebugMessage());
                    } else {
                        if (null != purchases) {
                            for (Purchase purchase : purchases) {
                                for (String oldSku : oldSkus) {
                                    // The contains check keeps a purchase that matches several old
                                    // SKUs from being added twice.
                                    if (purchase.getSkus().stream().anyMatch(oldSku::equals)) {
                                        if (!purchaseList.contains(purchase)) {
                                            purchaseList.add(purchase);
                                        }
                                    }
                                }

                            }
                        }
                    }

                    BillingFlowParams.Builder paramsBuilder = BillingFlowParams.newBuilder().setSkuDetails(skuDetails);

                    // Only exactly one matching subscription launches a flow, replacing that
                    // purchase's token. Zero matches launch nothing silently; several log the
                    // count and launch nothing, for example "2 subscriptions subscribed to".
                    switch (purchaseList.size()) {
                        case 0:
                            break;
                        case 1:
                            paramsBuilder.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                    .setOldSkuPurchaseToken(purchaseList.get(0).getPurchaseToken())
                                    .build()).setObfuscatedAccountId(accountId);
                            BillingResult subscriptionBR = billingClient.launchBillingFlow(activity, paramsBuilder.build());
                            if (subscriptionBR.getResponseCode() == BillingResponseCode.OK) {
                                // postValue is used because this runs in the query callback rather
                                // than on the caller's thread.
                                purchasing.postValue(true);
                            } else {
                                Log.e(TAG, "Billing failed: + " + subscriptionBR.getDebugMessage());
                                LOG.error("Billing failed: + " + subscriptionBR.getDebugMessage());
                            }
                            break;
                        default:
                            Log.e(TAG, purchaseList.size() + " subscriptions subscribed to. Upgrade not possible.");
                            LOG.error(purchaseList.size() + " subscriptions subscribed to. Upgrade not possible.");
                    }


                });
            } else {
                BillingFlowParams.Builder paramsBuilder = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .setObfuscatedAccountId(accountId);

                BillingResult billingResult = billingClient.launchBillingFlow(activity, paramsBuilder.build());
                if (billingResult.getResponseCode() == 0) {
                    purchasing.postValue(true);
                } else {
                    Log.e(TAG, "Billing failed: + " + billingResult.getDebugMessage());
                    LOG.error("Billing failed: + " + billingResult.getDebugMessage());
                }
            }
        } else {
            Log.e(TAG, "SkuDetails not found for: " + sku);
            LOG.error("SkuDetails not found for: " + sku);
        }
    }


    public final LiveData<String> getMessages() {
        return messages;
    }


    public final LiveData<List<SkuDetails>> getSkuDetails() {
        return skuDetailsList;
    }


    /**
     * Two independent async queries. Each successful result is processed against its own type's
     * SKU list, so unowned SKUs of that type reset to unpurchased; a failed query leaves that
     * type's states untouched.
     */
    public void refreshPurchases() {
        billingClient.queryPurchasesAsync(SkuType.INAPP, (billingResult, purchaseList) -> {
            if (billingResult.getResponseCode() != 0) {
                Log.e(TAG, "Problem getting purchases: " + billingResult.getDebugMessage());
            } else {
                processPurchases(purchaseList, inAppSkus);
            }
        });
        billingClient.queryPurchasesAsync(SkuType.SUBS, (billingResult, purchaseList) -> {
            if (billingResult.getResponseCode() != 0) {
                Log.e(TAG, "Problem getting subscriptions: " + billingResult.getDebugMessage());
            } else {
                processPurchases(purchaseList, subscriptionSkus);
            }
        });

        Log.d(TAG, "Refreshing purchases started.");
        LOG.debug("Refreshing purchases started.");
    }


    public void setServerConsumer(ServerPurchaseConsumer consumer) {
        this.serverConsumer = consumer;
    }

    /**
     * Each array must be non-null, since Arrays.asList is called on all three. The connection
     * completes asynchronously and triggers the details query and purchase refresh.
     */
    public void setSkus(String[] inappSkus, String[] subscriptionSkus, String[] consumables) {
        this.inAppSkus.clear();;
        this.inAppSkus.addAll(Arrays.asList(inappSkus));
        this.subscriptionSkus.clear();
        this.subscriptionSkus.addAll(Arrays.asList(subscriptionSkus));
        this.consumableSkus.clear();
        this.consumableSkus.addAll(Arrays.asList(consumables));

        billingClient.startConnection(this);

        resetState();
    }

    /**
     * Fans each returned details object out to its SKU's LiveData, logs SKUs that are not
     * configured, and posts the whole list.
     */
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult,
                  List<SkuDetails> skuDetailsList) {
        final int responseCode = billingResult.getResponseCode();
        final String debugMessage = billingResult.getDebugMessage();
        switch (responseCode) {
            case BillingResponseCode.OK:
                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                    Log.e(TAG,
                            "onSkuDetailsResponse: " +
                                    "Found null or empty SkuDetails. " +
                                    "Check to see if the SKUs you requested are correctly published " +
                                    "in the Google Play Console.");
                    LOG.error("onSkuDetailsResponse: " +
                            "Found null or empty SkuDetails. " +
                            "Check to see if the SKUs you requested are correctly published " +
                            "in the Google Play Console.");
                } else {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        String sku = skuDetails.getSku();
                        MutableLiveData<SkuDetails> skuDetailsSD = this.skuDetailsLiveData.get(sku);
                        if (null != skuDetailsSD) {
                            skuDetailsSD.postValue(skuDetails);
                        } else {
                            Log.e(TAG, "Unknown sku: " + sku);
                        }
                    }
                    this.skuDetailsList.postValue(skuDetailsList);
                }
                break;
            case BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingResponseCode.DEVELOPER_ERROR:
            case BillingResponseCode.ERROR:
                Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                LOG.error("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            case BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                LOG.error("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            // These response codes are not expected.
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingResponseCode.ITEM_ALREADY_OWNED:
            case BillingResponseCode.ITEM_NOT_OWNED:
            default:
                Log.wtf(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                LOG.error("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        }

        // Any non-OK response resets the timestamp to minus 4 hours, so the next observer
        // activation queries details again.
        if (responseCode == BillingResponseCode.OK) {
            skuRefreshTime = SystemClock.elapsedRealtime();
        } else {
            skuRefreshTime = -TimeUnit.HOURS.toMillis(4);
        }
    }

    /**
     * Results of launched flows arrive here. OK purchases go through processPurchases with null,
     * so no other SKU is reset; every other outcome clears purchasing.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                  List<Purchase> purchases) {
        switch (billingResult.getResponseCode()) {
            case BillingResponseCode.OK:
                if (purchases == null) {
                    Log.d(TAG, "Null Purchase List Returned from OK response!");
                    LOG.info("Null Purchase List Returned from OK response!");
                    messages.postValue("Null Purchase List Returned from OK response!");
                    purchasing.postValue(false);
                    return;
                }

                processPurchases(purchases, null);
                break;
            case BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                LOG.debug("onPurchasesUpdated: User canceled the purchase");
                purchasing.postValue(false);
                break;
            case BillingResponseCode.DEVELOPER_ERROR:
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                LOG.error("onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys.");
                messages.postValue("onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys.");
                purchasing.postValue(false);
                break;
            default:
                Log.d(TAG, "BillingResult [" + billingResult.getResponseCode() + "]: "
                        + billingResult.getDebugMessage());
                LOG.info("BillingResult [" + billingResult.getResponseCode() + "]: "
                        + billingResult.getDebugMessage());
                // Example: code 2 posts "Network connection is down.", while a code with no entry
                // posts the code and the debug message.
                if (ERROR_MESSAGES.containsKey(billingResult.getResponseCode())) {
                    String message = ERROR_MESSAGES.get(billingResult.getResponseCode());
                    messages.postValue(message);
                } else {
                    messages.postValue("BillingResult [" + billingResult.getResponseCode() + "]: "
                            + billingResult.getDebugMessage());
                }

                purchasing.postValue(false);
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        final int responseCode = billingResult.getResponseCode();
        final String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
        switch (responseCode) {
            // Success resets the backoff to 1 second, marks the client connected and loads details
            // and purchases; any other code schedules another attempt.
            case BillingResponseCode.OK:
                retryDelay = TimeUnit.SECONDS.toMillis(1);
                connected = true;
                querySkuDetails();
                refreshPurchases();
                break;
            default:
                scheduleReconnect();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        connected = false;
        scheduleReconnect();
    }

    /**
     * Runs only if this object is registered as an observer on a lifecycle. A null purchasing flag
     * counts as not purchasing, so refreshes are skipped only while a flow is marked in progress.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        Log.d(TAG, "ON_RESUME");
        LOG.info("ON_RESUME");
        
        Boolean value = purchasing.getValue();

        if (connected && (null == value || !value)) {
            refreshPurchases();
        }
    }
}
