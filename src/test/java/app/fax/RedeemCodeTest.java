/*
 * Drives the main screen's redeem tab against a fax service run in-process. It checks the dialog
 * messages and stored credits for valid, reused, unknown and too-short codes, the list header
 * after a redeem, and the tab's state once the redeem limit is reached. Setup points the API
 * client at the service through a system property, creates a user, opens the main screen on its
 * third tab and waits for the redeem button; teardown stops the service and clears the property.
 * Each redeem goes through the tab's own input and button, and its answer is read from the newest
 * alert dialog that is not a progress dialog.
 */
package app.fax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import com.gartaza.fax886.R;
import com.gartaza.faxlib.Api.ApiClient;
import com.gartaza.faxlib.Api.ApiResponse;
import com.gartaza.faxlib.Api.UserService;
import com.gartaza.faxlib.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import faxserver.FaxServiceStub;
import fax.app.SessionManager;
import model.Account;

/**
 * Redeeming a code on the main screen's redeem tab, against the stub fax service.
 */
@RunWith(RobolectricTestRunner.class)
public class RedeemCodeTest {
    /**
     * Shared by setup, helpers and tests; each test gets a fresh service, activity and tab view.
     */
    FaxServiceStub server;
    View tab;
    MainActivity main;

    @Before
    public void openTab() throws Exception {
        server = new FaxServiceStub().start();
        // The property is set before any API call, so that every request reaches this service's
        // URL.
        System.setProperty(ApiClient.URL_PROPERTY, server.url());
        // the user the launcher creates, then the main screen's redeem tab
        AtomicReference<ApiResponse<Account>> user = new AtomicReference<>();
        UserService.createUser(RuntimeEnvironment.getApplication(), user::set);
        // User creation answers through a callback, so the main screen is built only after a
        // response has arrived.
        waitUntil(() -> user.get() != null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(2).select();
        // Idling the main looper runs the pending fragment transaction, so the container holds the
        // redeem fragment before its view is read.
        shadowOf(Looper.getMainLooper()).idle();
        tab = main.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
        // No test types a code until the button has turned visible.
        waitUntil(() -> tab.findViewById(R.id.redeemButton).getVisibility() == View.VISIBLE);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(ApiClient.URL_PROPERTY);
    }

    /**
     * Polls up to 2000 times, idling the main looper and sleeping 5 ms between checks, which is
     * about ten seconds plus looper work. The final assert checks once more, so a condition met on
     * the last pass still passes.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    String redeem(String code) throws InterruptedException {
        // Resetting forgets earlier dialogs, so the wait below cannot pick up the previous
        // redeem's answer.
        ShadowAlertDialog.reset();
        ((EditText) tab.findViewById(R.id.redeemCodeInput)).setText(code);
        tab.findViewById(R.id.redeemButton).performClick();
        // The progress dialog shown while the request runs is also an AlertDialog, so it is
        // skipped until the answer dialog replaces it as the latest.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    BigDecimal credits() {
        return new BigDecimal(SessionManager.getAccount().getCredits());
    }

    @Test
    public void aCodeIsRedeemedOnceAndItsCreditsStored() throws Exception {
        BigDecimal before = credits();
        assertEquals("The code was redeemed.", redeem("FAXGIFT-0010"));
        // The first redeem adds ten credits, while the reused code and the unknown code leave the
        // balance unchanged.
        assertEquals(before.add(BigDecimal.TEN), credits());
        assertEquals("This code has already been used.", redeem("FAXGIFT-0010"));
        assertEquals("This code is not valid.", redeem("FAXGIFT-9999"));
        assertEquals(before.add(BigDecimal.TEN), credits());
    }

    @Test
    public void redeemedCreditsStayInTheListsHeaderWhenTheListIsMadeAgain() throws Exception {
        // the user's data as the start loads it, then the redeem
        io.reactivex.observers.TestObserver<LoadResult> load = fax.app.ApiManager.getInstance().loadData(main, true).test();
        // isTerminated is true after either completion or an error, so the wait ends in both
        // cases.
        waitUntil(load::isTerminated);
        redeem("FAXGIFT-0025");
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(0).select();
        // the list's reload answers the load cached at start, from before the redeem
        waitUntil(() -> main.findViewById(R.id.paid_text) != null && ((FaxListFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.main_container)).lastRefreshDate != null);
        // Fifty more idle passes of about 5 ms let late callbacks land, so a header overwritten by
        // the stale load would show in the assertions.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // compareTo ignores scale, so 25 and 25.00 both pass, where equals would fail.
        assertEquals(0, new BigDecimal(25).compareTo(credits()));
        assertEquals(util.CurrencyFormatter.format(new BigDecimal(25)), ((TextView) main.findViewById(R.id.paid_text)).getText().toString());
        // the list's broadcast receivers go with it (LocalBroadcastManager outlives the test)
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCodeShorterThanEightCharactersIsRefusedWithoutAsking() {
        ((EditText) tab.findViewById(R.id.redeemCodeInput)).setText("FAXGIFT");
        // No wait follows the click, so the answer dialog must already exist. The test expects
        // this only when the code fails the local length check: "FAXGIFT" has seven characters.
        tab.findViewById(R.id.redeemButton).performClick();
        // shown at once: no request went out
        assertEquals("This code is not valid.", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void onceNoMoreCodesMayBeRedeemedTheTabShowsTheServiceMessage() throws Exception {
        for (String code : new String[]{"FAXGIFT-0010", "FAXGIFT-0025", "FAXGIFT-0050"}) {
            redeem(code);
            // Each answer is dismissed with its positive button before the next code is entered.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        TextView message = tab.findViewById(R.id.redeemMessage);
        waitUntil(() -> message.getVisibility() == View.VISIBLE);
        // After three redeems the tab is expected to show the service's message and hide the
        // button as INVISIBLE rather than GONE.
        assertEquals("This account has redeemed 3 codes, the most an account may.", message.getText().toString());
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.redeemButton).getVisibility());
    }
}
