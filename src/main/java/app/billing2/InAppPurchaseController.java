/*
 * Runs the in-app store screen. It builds the product list that a FormattedListAdapter shows,
 * starts a purchase when a row is clicked, and turns each purchase reported by the billing layer
 * into a server-checked, consumed one. onCreate must run before onPurchasesLoaded. onCreate wires
 * the shared BillingManager to the activity lifecycle, its messages, its sku details and a server
 * consumer. onPurchasesLoaded then supplies the rate entries whose skus are requested from the
 * store. Each purchase goes through the PurchaseHandler's authenticity check, then
 * PurchaseVerifier's server check. The server's answer replaces the session account and can prompt
 * for an email before the activity finishes.
 */
package app.billing2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.gartaza.faxlib.Api.ApiCallback;
import com.gartaza.faxlib.Api.ApiResponse;
import com.gartaza.faxlib.Api.FaxNumbersRequest;
import com.gartaza.faxlib.Api.UserInfo;
import com.gartaza.faxlib.Api.VerifyItem;
import com.gartaza.faxlib.Api.VerifyResponse;
import com.gartaza.faxlib.InAppActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.billing.BillingManager;
import app.billing.ServerPurchaseConsumer;
import app.fax.EmailValidator;
import app.fax.FaxListUtils;
import app.fax.ResourceIds;
import app.fax.ui.FormattedListAdapter;
import model.Account;
import app.playstore.PlayStoreProvider;
import app.store.IdentifiedItem;
import app.store.StoreConfig;
import fax.app.ApiManager;
import fax.app.CurrencyFormats;
import fax.app.DialogHelper;
import fax.app.SessionManager;
import fax.app.SyncHelper;
import fax.app.UserSettingsUpdater;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InAppPurchaseController implements StoreConfig {
    static final Logger LOG = LoggerFactory.getLogger("InAppActivity");
    AppCompatActivity host;
    /**
     * The adapter shares this list. The sku observer clears and refills it in place, so the
     * adapter sees each rebuild.
     */
    ArrayList<InAppProduct> items;
    BillingManager billing;
    FormattedListAdapter adapter;
    /**
     * Created at the end of onCreate. The consumer and onItemClick only reach it after that.
     */
    PurchaseHandler purchaseHandler;
    /**
     * Rate entries from onPurchasesLoaded. They give per-page rates and decide which products
     * count as already owned.
     */
    List<IdentifiedItem> purchases;

    @Override
    public void onPurchasesLoaded(List<IdentifiedItem> purchases) {
        this.purchases = purchases;
        adapter.setRates(this.purchases);
        // The skus pulled from the entries are the products the store is asked about. The same
        // array goes in the first and third positions, with an empty array in between.
        List<String> skus = FaxListUtils.extractNumbersFromItems(purchases);
        billing.setSkus(skus.toArray(new String[0]), new String[0], skus.toArray(new String[0]));
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Always reports the result as handled and does nothing else with it.
        return true;
    }

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onCreate(AppCompatActivity activity) {
        host = activity;
        items = new ArrayList<>();
        // The adapter is built over the same items list that the sku observer rebuilds later.
        adapter = new FormattedListAdapter<InAppProduct>(activity, items);

        final Account user = SessionManager.getCurrentUser();
        // Without a signed-in account the alert is shown and billing and the purchase handler stay
        // unset.
        if (user == null) {
            showAlert("Cannot find your user data");
            return;
        }
        // The BillingManager is a shared instance built from the application, not from this
        // activity.
        billing = BillingManager.getInstance(PlayStoreProvider.getInstance().getApplication());
        // Purchases are refreshed each time the store screen resumes.
        activity.getLifecycle().addObserver(billing);
        // Each message the billing layer posts is shown as an error dialog while the activity is
        // alive.
        billing.getMessages().observe(activity, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                showError(s);
            }
        });
        // The billing layer hands each purchase here. Outcomes go back through
        // consumeCallback.onResult or onError.
        billing.setServerConsumer(new ServerPurchaseConsumer() {
            @Override
            public void consume(final Purchase purchase, final app.billing.ConsumeCallback consumeCallback) {
                ConsumeCallback innerCallback = new ConsumeCallback() {
                    @Override
                    public void onSuccess(List<Purchase> purchases, VerifyResponse data) {
                        // Only the first result counts. It must match the purchase's order id by
                        // orderId and be marked valid. An empty item list counts as not verified.
                        boolean verified = false;
                        if (data.items.size() > 0) {
                            VerifyItem result = data.items.get(0);
                            if (result.orderId.equals(purchase.getOrderId())) {
                                if (result.valid) {
                                    verified = true;
                                }
                            }
                        }
                        // The verdict goes back to the billing layer first. The account update and
                        // the optional dialog below follow whether or not the purchase was
                        // verified.
                        if (verified) {
                            consumeCallback.onResult(purchase, true);
                        } else {
                            consumeCallback.onResult(purchase, false);
                        }
                        Account oldAccount = SessionManager.getCurrentUser();
                        // The account in the server response becomes the session user, and
                        // SyncHelper then syncs the host with it.
                        SessionManager.setCurrentUser(data.account);
                        SyncHelper.sync(host, data.account);
                        String msg = data.message;
                        // The dialog appears only when the server sent a non-empty message.
                        // Pressing its button starts the email check.
                        if (msg != null && !msg.isEmpty()) {
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Account account = SessionManager.getCurrentUser();
                                    String accountEmail = account.getEmail();
                                    LOG.debug("check email: " + accountEmail);

                                    // A Google login counts as having an email only if all four
                                    // hold: sync is "1", the login id is set, the type is "google"
                                    // in any case, and the id token is set.
                                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
                                    String accountType = sp.getString("pref_account_type", "0");
                                    String syncEnabled = sp.getString("pref_login_sync", "0");
                                    String loginId = sp.getString("pref_login_id", "");
                                    String idToken = sp.getString("pref_id_token", "");
                                    boolean googleAccount = (
                                            syncEnabled.equals("1") &&
                                            !loginId.isEmpty() &&
                                            accountType.equalsIgnoreCase("google") &&
                                            !idToken.isEmpty());

                                    // With a non-blank email or such a Google login the store
                                    // closes. Otherwise the user is asked for an email first.
                                    if ((account.getEmail() != null && !account.getEmail().trim().isEmpty()) || googleAccount) {
                                        if (activity instanceof InAppActivity) {
                                            ((InAppActivity) activity).finish();
                                        }
                                    } else {
                                        LOG.debug("show enter email dialog");
                                        String cancelText = ApiManager.getInstance().getString(ResourceIds.emailDialogCancel);
                                        String message = ApiManager.getInstance().getString(ResourceIds.emailDialogMessage);
                                        DialogHelper.showTextInputDialog(activity, "", message, cancelText, "", new DialogHelper.InputValidator() {
                                            @Override
                                            public boolean isValid(String input) {
                                                return EmailValidator.isValidEmail(input);
                                            }
                                        }, new DialogHelper.DialogActionListener() {
                                            @Override
                                            public boolean shouldDismissOnClick() {
                                                // Buttons do not close the dialog by themselves. It
                                                // is dismissed only after a successful save or on
                                                // cancel.
                                                return false;
                                            }
                                            @Override
                                            public void onConfirm(AlertDialog dialog, final String userInput) {
                                                // The entered address goes into the account's
                                                // UserInfo, which UserSettingsUpdater sends along
                                                // with settings built from the account.
                                                final UserInfo userInfo = account.getUserInfo();
                                                userInfo.email = userInput;
                                                UserSettingsUpdater.update(activity, UserSettingsUpdater.createSettings(account), userInfo, new ApiCallback<Boolean>() {
                                                    @Override
                                                    public void onResult(ApiResponse<Boolean> response) {
                                                        Boolean saved = response.getData();
                                                        // After a successful save, the session account's
                                                        // email and profile are updated in an ITransaction
                                                        // passed to apiClient.request. Then the dialog
                                                        // closes and the store finishes.
                                                        if (saved) {
                                                            ApiManager.apiClient.request(new ITransaction() {
                                                                @Override
                                                                public void execute(DatabaseWrapper profileInfo) {
                                                                    Account account = SessionManager.getCurrentUser();
                                                                    account.setEmail(userInfo.email);
                                                                    account.setProfile(profileInfo);
                                                                    Log.d("abc", "5 eFaxUser user save credits: " + account.getCredits());
                                                                }
                                                            });
                                                            dialog.dismiss();
                                                            if (activity instanceof InAppActivity) {
                                                                ((InAppActivity) activity).finish();
                                                            }
                                                        } else {
                                                            // If the save fails, an error message shows over the
                                                            // still-open input dialog, so the user can try
                                                            // again.
                                                            String errorMsg = ApiManager.getInstance().getString(ResourceIds.emailSaveFailed);
                                                            DialogHelper.showMessageWithListener(activity,
                                                                    errorMsg, new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                        }
                                                                    });
                                                        }
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onCancel(AlertDialog dialog) {
                                                // Cancelling skips the email and still finishes the
                                                // store.
                                                dialog.dismiss();
                                                if (activity instanceof InAppActivity) {
                                                    ((InAppActivity) activity).finish();
                                                }
                                            }
                                        });
                                    }
                                }
                            };
                            DialogHelper.showAlertWithListener(activity, "", data.message, listener);
                        }
                    }

                    @Override
                    public void onFailure(List<Purchase> purchases, Exception e) {
                        // A failed server check only shows an alert. consumeCallback is not called
                        // on this path.
                        showAlert(e.getMessage());
                    }
                };
                AuthenticityCallback authenticityCallback = new AuthenticityCallback() {
                    @Override
                    public void onVerified(final Purchase p, boolean success) {
                        // A failed authenticity check is reported to consumeCallback as an error,
                        // and nothing is sent to the server.
                        if (!success) {
                            String message = "Error purchasing. Authenticity verification failed.";
                            showError(message);
                            consumeCallback.onError(new Exception(message));
                            return;
                        }
                        LOG.debug("Purchase successful.");

                        LOG.debug("Purchase is in app item. Starting consumption.");

                        // Only this one purchase is sent. It is checked with the session user
                        // against the billing URL taken from resources.
                        List<Purchase> purchases = new ArrayList<>();
                        purchases.add(p);
                        String billingUrl = ApiManager.getInstance().getString(ResourceIds.billingUrl);
                        FaxNumbersRequest request = new FaxNumbersRequest(activity, billingUrl);
                        PurchaseVerifier.verifyPurchases(activity, request, SessionManager.getCurrentUser(), purchases, innerCallback);
                    }

                    @Override
                    public void onVerificationFailed(Exception e) {
                        LOG.error(e.getMessage());
                        showError("Error purchasing. Authenticity verification failed.");
                    }
                };
                purchaseHandler.authenticatePurchase(purchase, authenticityCallback);
            }
        });

        final Observer<List<SkuDetails>> skuObserver = new Observer<List<SkuDetails>>() {
            @Override
            public void onChanged(List<SkuDetails> skus) {
                // The list is rebuilt from scratch on every sku update.
                items.clear();
                for (final SkuDetails sku : skus) {
                    boolean purchased = false;
                    // only the first entry with a matching sku decides
                    for (IdentifiedItem item : purchases) {
                        if (item.sku != null && item.sku.equalsIgnoreCase(sku.getSku())) {
                            // A product is owned when the first entry with the same sku, ignoring
                            // case, lists this sku's currency code in its numbers.
                            if (item.numbers != null && item.numbers.contains(sku.getPriceCurrencyCode())) {
                                purchased = true;
                            }
                            break;
                        }
                    }
                    // Owned products are left out. Every other sku becomes a row.
                    if (!purchased) {
                        InAppProduct product = new InAppProduct(sku);
                        items.add(product);
                    }
                }

                // Sorts ascending by each product's price in micros, so the smallest comes first.
                Comparator<InAppProduct> comparator = new Comparator<InAppProduct>() {
                    public int compare(InAppProduct p1, InAppProduct p2) {
                        // Long.compareTo orders the prices with no subtraction, so 990000 sorts
                        // before 4990000.
                        return new Long(p1.getSkuDetails().getPriceAmountMicros()).compareTo(p2.getSkuDetails().getPriceAmountMicros());
                    }
                };
                Collections.sort(items, comparator);

                // The currency format is looked up once, from the cheapest product's currency, on
                // an io thread. Later updates reuse the adapter's format and only refresh the
                // list.
                if (items.size() > 0 && adapter.getFormat() == null) {
                    Observable.just(items.get(0).skuDetails.getPriceCurrencyCode()).map(new Function<String, DecimalFormat>() {
                        @Override
                        public DecimalFormat apply(String value) {
                            Log.d("InAppActivity", Thread.currentThread().getName() + " long process");
                            return CurrencyFormats.forCurrency(items.get(0).skuDetails.getPriceCurrencyCode());
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<DecimalFormat>() {
                                @Override
                                public void accept(DecimalFormat format) {
                                    Log.d("InAppActivity", Thread.currentThread().getName() + " number format");
                                    // The format is applied on the main thread and the list is
                                    // then redrawn, so rows show per-page prices in that currency.
                                    adapter.setFormat(format);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        };
        // The observer is bound to the activity, so sku updates stop when it is destroyed.
        billing.getSkuDetails().observe(activity, skuObserver);
        // AdapterBinder gets the account read at the start of onCreate.
        purchaseHandler = new AdapterBinder(user);

        disposables = new CompositeDisposable();
    }

    @Override
    public void onDestroy() {
        // Releases the CompositeDisposable created at the end of onCreate.
        disposables.dispose();
    }

    // Perform inapp purchase of the user-selected item.
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // While a purchase is running, a click only refreshes purchases and does not start a
        // second flow.
        if (isProcessing()) {
            LOG.debug("Purchase is processing!");
            billing.refreshPurchases();
            return;
        }

        if (parent==null) {
            LOG.error("parent is null");
            return;
        }
        // Every row holds an InAppProduct, so the adapter item is cast directly.
        InAppProduct product = (InAppProduct)parent.getItemAtPosition(position);
        if (product == null) {
            LOG.error(String.format("item in position %d is null!", position));
            showAlert(String.format("item in position %d is null!", position));
            return;
        }
        LOG.debug("Clicked : buy"+ product.getSkuDetails().getTitle());
        LOG.debug("Launching purchase flow for " + product.getSkuDetails().getTitle());
        if (SessionManager.getCurrentUser()==null) {
            showAlert("Cannot find your user data");
            return;
        }
        // The handler reports through errorCallback. onLaunchPurchase opens the store flow and
        // onError shows an alert.
        purchaseHandler.launchPurchase(product.getSkuDetails(), errorCallback);
    }

    /**
     * Shared by every click. onDone does nothing.
     */
    PurchaseCallback errorCallback = new PurchaseCallback() {
        @Override
        public void onError(Exception e) {
            showAlert(e.getMessage());
        }

        @Override
        public void onDone() {

        }

        @Override
        public void onLaunchPurchase(SkuDetails skuDetails, String userData) {
            if (billing==null) {
                showError("Error: IAP Not init...");
                return;
            }
            // The sku and the user data string from the handler go to the billing flow, which is
            // launched from the host activity.
            billing.launchBillingFlow(host, skuDetails.getSku(), userData);
        }
    };

    void showAlert(String message) {
        LOG.debug("showing alert dialog message: " + message);
        // No dialog is shown once the host is finishing or destroyed, because it would have no
        // live window to attach to.
        if (host.isFinishing() || host.isDestroyed()) {
            return;
        }
        AlertDialog.Builder bld = new AlertDialog.Builder(host);
        bld.setMessage(message);
        bld.setNeutralButton(host.getString(ResourceIds.ok), null);
        bld.create().show();
    }

    /**
     * Logs the text to Logcat and SLF4J, then shows it as an alert.
     */
    void showError(String message) {
        Log.e("InAppActivity", "complain Error: "+ message);
        LOG.error(message);
        showAlert(message);
    }

    boolean isProcessing() {
        if (billing == null)
            return false;
        // Reads the billing layer's purchasing flag. Without billing, nothing counts as
        // processing.
        return (Boolean) billing.getPurchasing().getValue();
    }

    /**
     * Created at the end of onCreate and disposed in onDestroy.
     */
    private CompositeDisposable disposables;
}
