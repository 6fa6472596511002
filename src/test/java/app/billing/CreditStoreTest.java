/*
 * Drives the in-app credit store through Robolectric. Each test starts FaxServiceStub, points
 * ApiClient at it through a system property, rebuilds the billing singletons and creates a user
 * before opening InAppActivity. The helpers share one pattern: they idle the main looper until a
 * condition holds, and they read rows and dialogs from freshly built views. The tests compare
 * product rows, dialog messages, the billing client's owned purchases and the account's credits,
 * so a change to wording or to the ordering by price shows up here.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.gartaza.fax886.R;
import com.gartaza.faxlib.Api.ApiClient;
import com.gartaza.faxlib.Api.ApiResponse;
import com.gartaza.faxlib.Api.UserService;
import com.gartaza.faxlib.InAppActivity;
import com.gartaza.faxlib.activities.CountryCodeListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.billing2.InAppPurchaseController;
import app.holders.ProductRow;
import app.playstore.PlayStoreProvider;
import faxserver.FaxServiceStub;
import fax.app.SessionManager;
import model.Account;
import playbilling.PlayBillingStandIn;
import purchases.KeyDecoder;

/**
 * The credit store as the app opens it, against the stub fax service and the Play
 * billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditStoreTest {
    FaxServiceStub server;
    Application app;

    @Before
    public void startApp() throws Exception {
        server = new FaxServiceStub().start();
        System.setProperty(ApiClient.URL_PROPERTY, server.url());
        app = RuntimeEnvironment.getApplication();
        // The store provider as MyAppApplication.initPush builds it, made again for this test's
        // application (the static instances outlive a test); the user as the launcher creates it
        PlayStoreProvider.instance = null;
        // A static field takes null as its target object, so set(null, null) clears it.
        Field billing = BillingManager.class.getDeclaredField("instance");
        billing.setAccessible(true);
        billing.set(null, null);
        HashMap<String, String> params = new HashMap<>();
        params.put("base64PublicKey", KeyDecoder.decode(app, ""));
        PlayStoreProvider.createInstance(app, new InAppPurchaseController(), params);
        AtomicReference<ApiResponse<Account>> user = new AtomicReference<>();
        UserService.createUser(app, user::set);
        // createUser answers through a callback, which waitUntil lets run by idling the looper.
        // credits() reads the session account only after this.
        waitUntil(() -> user.get() != null);

        // The listed order and per-page prices follow from these amounts read as millionths of a
        // dollar. 490000 is $0.49 for 50 credits, $0.0098 a page, shown as $0.01; 990000 for 10
        // gives $0.099, shown as $0.10; 5990000 for 100 gives $0.0599, shown as $0.06. Cheapest
        // first puts credits_50 at row 0.
        PlayBillingStandIn.setProduct("credits_10", "10 Credits (Fax App)", 990000, "USD");
        PlayBillingStandIn.setProduct("credits_50", "50 Credits (Fax App)", 490000, "USD");
        PlayBillingStandIn.setProduct("credits_100", "100 Credits (Fax App)", 5990000, "USD");
    }

    @After
    public void stopServer() {
        // answerPaid and availability are static settings shared across tests, so whatever a test
        // changed is put back here for the next one.
        PlayBillingStandIn.answerPaid(false);
        PlayBillingStandIn.setAvailable(true);
        server.stop();
        System.clearProperty(ApiClient.URL_PROPERTY);
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 2000 rounds of idling plus a 5 ms sleep, about ten seconds, give background
        // calls time to post back. The final assertion checks the condition once more, so a
        // timeout fails the test.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static ActivityController<InAppActivity> openStore() {
        // setup runs create, start and resume, so the store begins loading products at once.
        return Robolectric.buildActivity(InAppActivity.class, new Intent(RuntimeEnvironment.getApplication(), InAppActivity.class)).setup();
    }

    static ListView products(InAppActivity store) throws InterruptedException {
        ListView list = store.findViewById(R.id.listViewId);
        // Waiting on the count alone could read rows before their per-page price text is set.
        waitUntil(() -> list.getAdapter().getCount() == 3
                && ((ProductRow) list.getAdapter().getView(0, null, list).getTag()).price.getText().toString().contains("per page"));
        return list;
    }

    static void click(ListView list, int position) {
        // performItemClick needs a row view; a fresh one from getView is enough, with the position
        // also passed as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static String row(ListView list, int position) {
        // Each call builds a new row with no convertView and reads the ProductRow kept in its tag.
        ProductRow row = (ProductRow) list.getAdapter().getView(position, null, list).getTag();
        return row.title.getText() + " | " + row.price.getText();
    }

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returning an empty string when no dialog exists lets startsWith and equals checks keep
        // waiting instead of failing on null.
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    BigDecimal credits() {
        return new BigDecimal(SessionManager.getAccount().getCredits());
    }

    List<Purchase> ownedPurchases() {
        AtomicReference<List<Purchase>> owned = new AtomicReference<>();
        // The list arrives in a callback that idling the main looper runs; if the callback has not
        // run yet, this returns null.
        BillingManager.getInstance(app).billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, list) -> owned.set(list));
        shadowOf(Looper.getMainLooper()).idle();
        return owned.get();
    }

    @Test
    public void theStoreClosesWithOkSoTheCallerRedrawsTheCredits() {
        InAppActivity store = openStore().get();
        shadowOf(store).clickMenuItem(android.R.id.home);
        assertTrue(store.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
    }

    @Test
    public void productsAreListedByPriceWithTheirPricePerPage() throws Exception {
        ListView list = products(openStore().get());
        assertEquals("50 Credits | $0.01 per page", row(list, 0));
        assertEquals("10 Credits | $0.10 per page", row(list, 1));
        assertEquals("100 Credits | $0.06 per page", row(list, 2));
    }

    @Test
    public void aPurchaseAnsweredUnpaidShowsTheCashPaymentMessageAndGrantsNothing() throws Exception {
        BigDecimal before = credits();
        ListView list = products(openStore().get());
        click(list, 1);
        // With answerPaid left false, the purchase of row 1 (10 credits) stays pending, and the
        // message reflects that.
        waitUntil(() -> dialogMessage().startsWith("Current Purchase is pending."));
        assertEquals(Purchase.PurchaseState.PENDING, ownedPurchases().get(0).getPurchaseState());
        assertEquals(before, credits());
    }

    @Test
    public void aPaidPurchaseStopsAtTheSignatureCheck() throws Exception {
        PlayBillingStandIn.answerPaid(true);
        BigDecimal before = credits();
        ListView list = products(openStore().get());
        click(list, 0);
        waitUntil(() -> !ownedPurchases().isEmpty());
        // Five seconds of looper time let any delayed consume or service call run before the state
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // the unsigned purchase is neither consumed nor sent to the service
        assertEquals(Purchase.PurchaseState.PURCHASED, ownedPurchases().get(0).getPurchaseState());
        assertEquals(before, credits());
    }

    @Test
    public void behindTheSignatureCheckTheServiceGrantsOnlyWhatTheStoreRecorded() throws Exception {
        PlayBillingStandIn.answerPaid(true);
        BigDecimal before = credits();
        click(products(openStore().get()), 0);
        waitUntil(() -> !ownedPurchases().isEmpty());
        Purchase purchase = ownedPurchases().get(0);
        BillingManager manager = BillingManager.getInstance(app);

        // Calling checkPurchase directly goes past the signature check that stopped the previous
        // test, so only the service's own record decides. Without a record, the service refuses.
        manager.serverConsumer.checkPurchase(purchase, new PurchaseConsumer(manager));
        waitUntil(() -> dialogMessage().equals("The purchase could not be verified."));
        assertEquals(before, credits());

        // Once the order id, product and token are recorded with the service, the second check
        // succeeds. The grant of 50 matches credits_50 at row 0, and the purchase is then
        // consumed, so no owned purchase is left.
        server.recordStorePurchase(purchase.getOrderId(), "credits_50", purchase.getPurchaseToken());
        manager.serverConsumer.checkPurchase(purchase, new PurchaseConsumer(manager));
        waitUntil(() -> dialogMessage().equals("50 credits were added to your account."));
        assertEquals(before.add(new BigDecimal(50)), credits());
        waitUntil(() -> ownedPurchases().isEmpty());
    }

    @Test
    public void billingReconnectsWithAGrowingDelay() throws Exception {
        // Billing is unavailable from the start, so every connection attempt fails and the store
        // keeps retrying.
        PlayBillingStandIn.setAvailable(false);
        int before = PlayBillingStandIn.getConnectionAttempts();
        InAppActivity store = openStore().get();
        waitUntil(() -> PlayBillingStandIn.getConnectionAttempts() > before);
        // the times of the next three attempts, to 50 ms
        List<Long> times = new ArrayList<>();
        // Up to 400 steps of 50 ms, twenty seconds of looper time, are enough to catch three
        // attempts when the gaps are 2 and 4 seconds.
        for (int i = 0, seen = PlayBillingStandIn.getConnectionAttempts(); times.size() < 3 && i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (PlayBillingStandIn.getConnectionAttempts() > seen) {
                seen = PlayBillingStandIn.getConnectionAttempts();
                times.add(SystemClock.uptimeMillis());
            }
        }
        // Gaps of 2000 ms and then 4000 ms, each within 50 ms, show the delay doubling.
        assertEquals(2000, times.get(1) - times.get(0), 50);
        assertEquals(4000, times.get(2) - times.get(1), 50);
        PlayBillingStandIn.setAvailable(true);
        // Once billing is available, eight seconds cover the next attempt if the delay doubles
        // again; after that the products load as usual.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals("10 Credits | $0.10 per page", row(products(store), 1));
    }

    @Test
    public void purchasesAreRefreshedWhenTheStoreResumes() throws Exception {
        ActivityController<InAppActivity> first = openStore();
        click(products(first.get()), 0);
        waitUntil(() -> dialogMessage().startsWith("Current Purchase is pending."));
        first.pause().stop().destroy();

        ActivityController<InAppActivity> second = openStore();
        products(second.get());
        // Resetting after the second store has loaded leaves only dialogs shown later, so the
        // pending message must come from the resume.
        ShadowAlertDialog.reset();
        second.pause().resume();
        waitUntil(() -> dialogMessage().startsWith("Current Purchase is pending."));
    }

    @Test
    public void thePriceTableListsTheCountriesWithTheirRates() throws Exception {
        InAppActivity store = openStore().get();
        products(store);
        shadowOf(store).clickMenuItem(R.id.priceTableMenuItemId);
        // The price table is started as another activity; the test builds it from the very intent
        // the menu item sent.
        Intent table = shadowOf(store).getNextStartedActivity();
        assertEquals("rates", table.getStringExtra("mode"));
        CountryCodeListActivity rates = Robolectric.buildActivity(CountryCodeListActivity.class, table).setup().get();
        assertEquals("Rates per country", rates.getTitle().toString());
        ListView list = rates.findViewById(R.id.countryList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text2)).getText().toString());
        }
        assertEquals(8, rows.size());
        assertTrue(rows.contains("+886  0.5"));
    }
}
