/*
 * Opens the settings screen the way the main screen's Settings menu item does. Each test's setup
 * first starts the stub service, runs the app's config setup, creates a user and loads the app's
 * data, in that order. waitFor pumps the main looper until a condition holds, openSettings waits
 * for the settings fragment, and click and type drive preference rows the way a tap and an OK
 * press would. The tests check what each row sends to the service, stores on the session account
 * or starts as an intent. They also cover the service stopping and the activity being stopped or
 * recreated.
 */
package com.gartaza.faxlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartaza.faxlib.Api.ApiClient;
import com.gartaza.faxlib.Api.ApiResponse;
import com.gartaza.faxlib.Api.UserInfo;
import com.gartaza.faxlib.Api.UserService;
import com.gartaza.faxlib.activities.SimpleWebViewActivity;
import com.gartaza.faxlib.googledrivebackup.SignInActivity;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.util.ContextInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.slf4j.LoggerFactory;

import java.io.FileInputStream;
import java.time.Duration;
import java.util.zip.ZipInputStream;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.fax.ResourceIds;
import app.fax.UserSettings;
import fax.app.ApiManager;
import fax.app.FeedbackLogFiles;
import fax.app.SessionManager;
import faxserver.FaxServiceStub;
import io.reactivex.observers.TestObserver;
import model.Account;

/**
 * The settings screen as the main screen's Settings item opens it, after the app
 * has set up its user and loaded its data from the stub fax service.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAreaTest {
    FaxServiceStub server;
    /**
     * The Robolectric application, used as the context for service calls and as the source of
     * resource strings and default preferences.
     */
    Application application;

    @Before
    public void startServerAndSetUpTheUser() throws Exception {
        server = new FaxServiceStub().start();
        System.setProperty(ApiClient.URL_PROPERTY, server.url());
        application = RuntimeEnvironment.getApplication();
        // The app's config setup runs before any service call in the test.
        ConfigProcessor.create(new app.config.AppConfig(application)).setup();
        AtomicReference<ApiResponse<Account>> created = new AtomicReference<>();
        UserService.createUser(application, created::set);
        // Waits for any response to user creation, successful or not, before the data load starts.
        waitFor(() -> created.get() != null);
        // test() subscribes to the RxJava load and records what happens. isTerminated turns true
        // on either completion or error, and assertNoErrors then fails if it ended with an error.
        TestObserver<?> load = ApiManager.getInstance().loadData(application, true).test();
        waitFor(load::isTerminated);
        load.assertNoErrors();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(ApiClient.URL_PROPERTY);
    }

    /**
     * Drains the main looper between checks, for up to 2000 rounds of 5 ms, roughly ten seconds,
     * then asserts one last time.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Runs the activity through setup, then waits until a fragment sits in the content container
     * and casts it. A fragment of any other type there fails the cast.
     */
    static SettingsActivity.SettingsFragment openSettings(ActivityController<SettingsActivity> controller) throws InterruptedException {
        controller.setup();
        waitFor(() -> controller.get().getFragmentManager().findFragmentById(android.R.id.content) != null);
        return (SettingsActivity.SettingsFragment) controller.get().getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The main screen's Settings item. */
    Intent settingsIntent() {
        // Starts from the real main screen, so the settings intent carries whatever that screen
        // puts into it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(com.gartaza.fax886.R.id.main_settings);
        // Robolectric records the started intent instead of starting the activity, and the caller
        // builds the settings activity from it.
        return shadowOf(main).getNextStartedActivity();
    }

    SettingsActivity.SettingsFragment openSettings() throws InterruptedException {
        return openSettings(Robolectric.buildActivity(SettingsActivity.class, settingsIntent()));
    }

    /** Taps the row of the preference with this key. */
    static void click(SettingsActivity.SettingsFragment fragment, String key) {
        // Matches adapter items to the preference by identity, so the click reaches that exact
        // object's row. If nothing matches, it throws an AssertionError that names the key.
        Preference preference = fragment.findPreference(key);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = fragment.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                // Clicks through the list with the adapter's own view, position and id, the way a
                // real tap does, so the preference's own click handling runs.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /** Opens the row's edit dialog, types the text and presses OK. */
    static void type(SettingsActivity.SettingsFragment fragment, String key, String text) {
        // The click opens the edit dialog, so the newest dialog is the one whose OK is pressed.
        // Idling afterwards runs the queued work before the caller checks anything.
        click(fragment, key);
        ((EditTextPreference) fragment.findPreference(key)).getEditText().setText(text);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String latestDialogMessage() {
        // Reads the message of the most recently shown alert, whichever screen showed it.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void settingsOpenWithTheAccountAndCloseWithoutOne() throws Exception {
        SettingsActivity.SettingsFragment settings = openSettings();
        assertNotNull(settings.activity.userInfo);
        assertEquals(SessionManager.getAccount().getUserId(), ((EditTextPreference) settings.findPreference("pref_user_id")).getText());
        assertEquals("1.0", ((EditTextPreference) settings.findPreference("app_version")).getText());

        // Once the account is deleted in a database transaction, a newly built settings activity
        // finishes at once instead of showing the screen.
        ApiManager.database.executeTransaction(wrapper -> SessionManager.getAccount().delete(wrapper));
        assertTrue(Robolectric.buildActivity(SettingsActivity.class).setup().get().isFinishing());
    }

    @Test
    public void aValidEmailAndAPageSizeGoToTheServiceAndAnInvalidEmailIsRefused() throws Exception {
        SettingsActivity.SettingsFragment settings = openSettings();

        // A malformed address is refused with the invalid-email message, and the row keeps its
        // earlier value.
        type(settings, "email", "not an address");
        assertEquals(application.getString(ResourceIds.invalidEmailMessage), latestDialogMessage());
        assertNotEquals("not an address", ((EditTextPreference) settings.findPreference("email")).getText());

        type(settings, "email", "ann@example.com");
        // A valid address reaches the session account only after the service answers, so the test
        // waits instead of asserting at once.
        waitFor(() -> "ann@example.com".equals(SessionManager.getAccount().getEmail()));

        ListPreference pageSize = (ListPreference) settings.findPreference("pref_page_size");
        click(settings, "pref_page_size");
        // Picks the second choice, which the checks below expect to be letter.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // the preference dismisses its dialog through its decor view's queue, which runs only on a device
        pageSize.getDialog().dismiss();
        waitFor(() -> "letter".equals(SessionManager.getAccount().getPageSize()));
        // The choice is also written to the default shared preferences and read back through
        // UserSettings.
        assertEquals("letter", UserSettings.fromPreferences(PreferenceManager.getDefaultSharedPreferences(application)).getPageSize());
    }

    /** Cancels the retry question that an update the service did not answer brings. */
    void cancelTheRetry() throws InterruptedException {
        // Requires a showing alert with a negative button and the retry message, so an earlier
        // dialog that is still the latest does not end the wait.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE) != null
                && latestDialogMessage().equals(application.getString(ResourceIds.updateSettingsRetryMessage)));
        // Cancel declines the retry, and the caller then checks that the row went back to its
        // earlier value.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNameAndAnEmailTheServiceDidNotTakeArePutBackOnCancelAndNotSentLater() throws Exception {
        SettingsActivity.SettingsFragment settings = openSettings();
        type(settings, "pref_your_name", "Ann Lee");
        // The first name goes through while the service is up, and becomes the value that a
        // cancelled change falls back to.
        waitFor(() -> "Ann Lee".equals(SessionManager.getAccount().getFullName()));

        // With the service stopped, the next two changes get no answer, and each one brings up the
        // retry question.
        server.stop();
        type(settings, "pref_your_name", "Bob");
        cancelTheRetry();
        // After the cancel, the row shows the last name the service accepted, not the one just
        // typed.
        assertEquals("Ann Lee", ((EditTextPreference) settings.findPreference("pref_your_name")).getText());
        type(settings, "email", "bob@example.com");
        cancelTheRetry();

        // the service answers again: the next change carries neither
        System.setProperty(ApiClient.URL_PROPERTY, server.start().url());
        // A page-size change now succeeds. The asserts after it show that it carried neither the
        // cancelled name nor the cancelled email.
        click(settings, "pref_page_size");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ((ListPreference) settings.findPreference("pref_page_size")).getDialog().dismiss();
        waitFor(() -> "letter".equals(SessionManager.getAccount().getPageSize()));
        assertEquals("Ann Lee", SessionManager.getAccount().getFullName());
        assertNotEquals("bob@example.com", SessionManager.getAccount().getEmail());
    }

    @Test
    public void theUserIdIsCopiedAndKept() throws Exception {
        SettingsActivity.SettingsFragment settings = openSettings();
        String userId = SessionManager.getAccount().getUserId();
        // Editing the user id row copies the id to the clipboard and leaves the row's text
        // unchanged, as the two asserts check.
        type(settings, "pref_user_id", "something else");

        ClipboardManager clipboard = (ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(userId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(userId, ((EditTextPreference) settings.findPreference("pref_user_id")).getText());
    }

    @Test
    public void thisEditionShowsNoMonthlyPlanNorFaxLogs() throws Exception {
        SettingsActivity.SettingsFragment settings = openSettings();
        // These rows are absent from this edition's screen, so findPreference returns null for
        // each of them.
        assertNull(settings.findPreference("preference_category_monthly_plan"));
        assertNull(settings.findPreference("web_portal_management_button"));
        assertNull(settings.findPreference("view_fax_logs_button"));
    }

    @Test
    public void helpRowsOpenTheFaqTheMailTheStorePageAndTheCredits() throws Exception {
        // Robolectric runs every test's app in one process, whose logging was set up for the files
        // of the first: set it up for this app's files, as the app's own process does at its start
        LoggerContext logging = (LoggerContext) LoggerFactory.getILoggerFactory();
        logging.reset();
        // autoConfig reads logback's configuration from the classpath again, now for this test's
        // app.
        new ContextInitializer(logging).autoConfig();
        SettingsActivity.SettingsFragment settings = openSettings();
        SettingsActivity activity = settings.activity;
        String userId = SessionManager.getAccount().getUserId();

        click(settings, "faq_button");
        Intent faq = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        // The FAQ link is built on the service's base URL, with the user id as a query parameter.
        assertTrue(faq.getDataString().startsWith(server.url() + "/faq?"));
        assertEquals(userId, faq.getData().getQueryParameter("userId"));

        // A thread that dies from an uncaught exception has to show up in the log inside the
        // feedback zip, as the check below confirms.
        Thread crashing = new Thread(() -> { throw new IllegalStateException("crash on a thread"); });
        crashing.start();
        crashing.join();
        click(settings, "contact_us_button");
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser does.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(application.getString(ResourceIds.feedbackEmail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(userId));
        assertEquals("application/zip", mail.getType());
        Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The zip is shared as a content URI from the app's file provider, not as a file path.
        assertEquals("content://" + application.getPackageName() + ".fileprovider/feedback_logs/logs.zip", zip.toString());
        // The zip's first entry has to be app.log, holding both the crash and the settings
        // screen's emails line.
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(FeedbackLogFiles.getLogZipFile(application)))) {
            assertEquals("app.log", in.getNextEntry().getName());
            String log = new String(in.readAllBytes());
            assertTrue(log, log.contains("Uncaught exception") && log.contains("crash on a thread"));
            assertTrue(log, log.contains("SettingsActivity - emails:"));
        }

        click(settings, "rate_this_app_button");
        assertEquals("https://play.google.com/store/apps/details?id=" + application.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());

        click(settings, "credits_button");
        Intent credits = shadowOf(activity).getNextStartedActivity();
        CreditsActivity page = Robolectric.buildActivity(CreditsActivity.class, credits).setup().get();
        // The credits page must fill its text view with something.
        assertFalse(((TextView) page.findViewById(resources.ViewIds.creditsText)).getText().toString().isEmpty());
    }

    @Test
    public void theSignInRowStartsSignIn() throws Exception {
        SettingsActivity.SettingsFragment settings = openSettings();
        click(settings, "signin_preference");
        Intent signIn = shadowOf(settings.activity).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        // This extra is set for the sign-in screen to close after login.
        assertTrue(signIn.getBooleanExtra("auto_close_after_login", false));
    }

    @Test
    public void theSignInRowShowsTheSignedInAccountWithItsPhoto() throws Exception {
        // Sets the preferences that a signed-in account leaves behind. The photo is an
        // android.resource URI of an app drawable, so loading it needs no network.
        PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putString("pref_account_type", "google")
                .putString("pref_display_name", "Ann Lee")
                .putString("pref_email", "ann@example.com")
                .putString("pref_photo_url", "android.resource://" + application.getPackageName() + "/drawable/ic_account")
                .commit();
        // the system creates the manifest's providers: Picasso's keeps the context Picasso.get() uses
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, application.getPackageName() + ".com.squareup.picasso");
        SettingsActivity.SettingsFragment settings = openSettings();
        Preference row = settings.findPreference("signin_preference");
        assertEquals("Ann Lee", row.getTitle().toString());
        assertEquals("ann@example.com", row.getSummary().toString());
        System.gc();
        // Picasso's dispatcher batches its results on the clock
        for (int i = 0; i < 100 && row.getIcon() == null; i++) {
            // Each round advances the looper's clock by 100 ms and gives background threads 10 ms,
            // for up to 100 rounds, until the icon is set.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertNotNull(row.getIcon());
    }

    @Test
    public void deletingTheAccountLeavesANewOneAndSignsOut() throws Exception {
        SettingsActivity.SettingsFragment settings = openSettings();
        String oldId = SessionManager.getAccount().getUserId();

        // Delete asks for confirmation first. Pressing OK deletes the account, and the deleted
        // message appears once the service has answered.
        click(settings, "delete_account_button");
        assertEquals(application.getString(ResourceIds.deleteAccountConfirmMessage), latestDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> application.getString(ResourceIds.accountDeletedMessage).equals(latestDialogMessage()));

        Account account = SessionManager.getAccount();
        assertNotEquals(oldId, account.getUserId());
        // The replacement account's token is also the one the fax job's user settings carry.
        assertEquals(account.getToken(), ApiManager.getInstance().getFaxJob().getUserSettings().userInfo.token);
        Intent signOut = shadowOf(settings.activity).getNextStartedActivity();
        // The screen then starts sign-out with signout_mode set.
        assertTrue(signOut.getBooleanExtra("signout_mode", false));
    }

    @Test
    public void anAccountStoredWithoutItsSettingsHasThemFetchedEvenWhenTheScreenWasLeft() throws Exception {
        Account account = SessionManager.getAccount();
        // Sets the email on the service's copy first and then clears it on the stored account, so
        // the screen has to fetch the settings itself.
        UserInfo onService = account.getUserInfo();
        onService.email = "ann@example.com";
        AtomicReference<ApiResponse<UserInfo>> updated = new AtomicReference<>();
        UserService.updateUserInfo(application, account.getToken(), onService, updated::set);
        waitFor(() -> updated.get() != null);
        account.setEmail(null);
        SessionManager.setAccount(account);

        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, settingsIntent());
        // the service answers only once the user has left the screen
        synchronized (server) {
            controller.create().start().resume().pause().saveInstanceState(new android.os.Bundle()).stop();
        }
        // userInfo is filled in even though the activity is stopped by the time the answer comes.
        waitFor(() -> controller.get().userInfo != null);
        assertEquals("ann@example.com", controller.get().userInfo.email);
        // Returning to the screen has to place its fragment.
        controller.restart().start().resume();
        waitFor(() -> controller.get().getFragmentManager().findFragmentById(android.R.id.content) != null);
    }

    @Test
    public void theScreenSurvivesBeingRecreated() throws Exception {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, settingsIntent());
        openSettings(controller);
        // recreate tears the activity down with its saved state and builds a new instance, which
        // must place its fragment again.
        controller.recreate();
        waitFor(() -> controller.get().getFragmentManager().findFragmentById(android.R.id.content) != null);
    }

    @Test
    public void webPagesShowALinkOrHtmlUnderTheirTitle() throws Exception {
        // A link page loads the given URL into its web view and shows the given title.
        String link = server.url() + "/invite/A100001";
        Intent byLink = new Intent(application, SimpleWebViewActivity.class).putExtra("link", link).putExtra("title", "Invitation");
        SimpleWebViewActivity page = Robolectric.buildActivity(SimpleWebViewActivity.class, byLink).setup().get();
        assertEquals("Invitation", page.getTitle().toString());
        assertEquals(link, shadowOf((android.webkit.WebView) page.findViewById(app.fax.ViewIds.web_view)).getLastLoadedUrl());

        // When both html and link are given, the HTML is loaded as data and no URL is loaded.
        Intent byHtml = new Intent(application, SimpleWebViewActivity.class).putExtra("html", "<p>Help</p>").putExtra("link", link);
        page = Robolectric.buildActivity(SimpleWebViewActivity.class, byHtml).setup().get();
        assertEquals("<p>Help</p>", shadowOf((android.webkit.WebView) page.findViewById(app.fax.ViewIds.web_view)).getLastLoadDataWithBaseURL().data);
        assertNull(shadowOf((android.webkit.WebView) page.findViewById(app.fax.ViewIds.web_view)).getLastLoadedUrl());

        // Up finishes the page with RESULT_CANCELED.
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertTrue(page.isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }
}
