/*
 * Runs the app's start path against a fax service run in-process: the Application's config, store
 * and language setup, the launcher creating or reusing the user and opening the main screen,
 * restoring a backup id, uploading the push token, the update prompts, a read-only fallback, and
 * push messages handed to the messaging service. Each test starts a fresh service and points the
 * API client at it through a system property. Activities and services are then driven with
 * Robolectric. Asynchronous work is waited on with await, which idles the main looper and polls;
 * awaitNextActivity uses await to catch the launcher's next intent. listen and push pair a local
 * broadcast receiver with a data message, so the announcement each push makes can be checked.
 */
package com.gartaza.fax886;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gartaza.faxlib.Api.ApiClient;
import com.gartaza.faxlib.Api.ApiResponse;
import com.gartaza.faxlib.Api.ApiTask;
import com.gartaza.faxlib.Api.Quota;
import com.gartaza.faxlib.Api.RedeemCodeParams;
import com.gartaza.faxlib.Api.RedeemCodeResult;
import com.gartaza.faxlib.Api.RedeemCodeTask;
import com.gartaza.faxlib.Api.UserService;
import com.gartaza.faxlib.Api.UserSettings;
import com.gartaza.faxlib.AppConfig;
import com.gartaza.faxlib.FaxRepository;
import com.gartaza.faxlib.MainActivity;
import com.gartaza.faxlib.activities.SplashScreenActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.raizlabs.android.dbflow.sql.language.Select;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.billing2.InAppPurchaseController;
import app.playstore.PlayStoreProvider;
import fax.app.FileUtils;
import fax.app.SessionManager;
import faxserver.FaxServiceStub;
import model.Account;
import model.Attachment;
import model.FaxJob;
import model.FaxJob_Table;
import model.FaxMessage;

/**
 * The app's start: its Application, the launcher's chain to the main screen, and push messages
 * handed to the app's messaging service (the host's part), against the stub fax service.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Set fresh before each test. app is the Robolectric application cast to the app's own class,
     * so setup fails if the manifest names another application class.
     */
    FaxServiceStub server;
    MyAppApplication app;

    @Before
    public void startServer() throws Exception {
        server = new FaxServiceStub().start();
        System.setProperty(ApiClient.URL_PROPERTY, server.url());
        app = (MyAppApplication) RuntimeEnvironment.getApplication();
        // INTERNET is granted at install; the launcher asks for nothing else on this SDK
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing the property keeps a stopped service's URL from reaching later tests in the
        // same JVM.
        System.clearProperty(ApiClient.URL_PROPERTY);
    }

    @Test
    public void theApplicationSetsUpConfigStoreAndSavedLanguage() {
        assertEquals("fax886", AppConfig.getInstance().getConfig().getName());
        assertTrue(PlayStoreProvider.getInstance().getConfig() instanceof InAppPurchaseController);

        // Applying the saved language may change the JVM default locale, so it is restored in
        // finally for the tests that follow.
        Locale before = Locale.getDefault();
        try {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_language", "de").commit();
            // The configuration passed in is a copy of the current one; the Application is
            // expected to apply the saved "de" preference to the app's resources, which are read
            // afterwards.
            app.onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));
            assertEquals("de", app.getResources().getConfiguration().locale.getLanguage());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void theLauncherCreatesTheUserOnceAndOpensTheMainScreen() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The launcher starts the main screen only after its asynchronous work finishes, so the
        // intent is polled for rather than read at once.
        Intent main = awaitNextActivity(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(main.hasExtra(MainActivity.ARG_READONLY));
        // The splash is expected to end with its bar at 100 and to be finishing once it hands
        // over.
        assertEquals(100, ((ProgressBar) splash.findViewById(core.ViewIds.progressBarId)).getProgress());
        assertTrue(splash.isFinishing());
        String userId = SessionManager.getAccount().getUserId();

        // a second start reuses the stored user
        Intent again = awaitNextActivity(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(userId, SessionManager.getAccount().getUserId());

        // Building the main screen from the launcher's own intent gives it the same extras, here
        // without ARG_READONLY, so all three tabs appear.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        TabLayout tabs = activity.findViewById(R.id.main_tabs);
        assertEquals(3, tabs.getTabCount());
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Selecting the third tab, index 2, is expected to put the redeem fragment in the main
        // container.
        assertEquals("app.fax.RedeemCodeFragment",
                activity.getSupportFragmentManager().findFragmentById(R.id.main_container).getClass().getName());
        shadowOf(activity).clickMenuItem(R.id.main_settings);
        // The settings menu item is expected to start the settings activity, which is checked by
        // class name on the next started intent.
        assertEquals("com.gartaza.faxlib.SettingsActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRestoredBackupsIdBecomesTheAccountsIdAtTheNextStart() throws Exception {
        // The first start creates the account, and the backup id is stored only after it, so the
        // second start is the one that must adopt the id.
        awaitNextActivity(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_restore_uuid", "backup-uuid").commit();

        awaitNextActivity(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        assertEquals("backup-uuid", new Select().from(model.Account.class).querySingle().getUuid());
        // The preference is expected to be removed once used, so a later start does not apply it
        // again.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("pref_restore_uuid"));
    }

    @Test
    public void aNewPushTokenIsSentToTheServiceAtStart() throws Exception {
        // The token arrives before any start has run, and the service only keeps it in preferences
        // under gcm_token.
        Robolectric.setupService(PushMessagingService.class).onNewToken("token-1");
        assertEquals("token-1", PreferenceManager.getDefaultSharedPreferences(app).getString("gcm_token", null));

        awaitNextActivity(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        // After the start the stored token is gone, and fetching the user's settings from the
        // service shows that it was uploaded.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("gcm_token"));
        AtomicReference<ApiResponse<UserSettings>> settings = new AtomicReference<>();
        UserService.fetchUserSettings(app, SessionManager.getAccount().getToken(), settings::set);
        await(() -> settings.get() != null);
        assertEquals("token-1", settings.get().getData().userInfo.pushToken);
    }

    @Test
    public void aVersionTheServiceNoLongerTakesIsToldToUpdate() throws Exception {
        server.setAppVersions(2, 2);
        // With these service version settings the launcher is expected to block with an update
        // notice.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This version of the app is no longer supported. Please update it.", shadowOf(alert).getMessage().toString());
        // its only button opens the store page and ends the process
        assertFalse(alert.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        // The splash stays open behind the dialog instead of handing over to the main screen.
        assertFalse(splash.isFinishing());
    }

    @Test
    public void anUpdateOfferedByTheServiceCanBeDeclined() throws Exception {
        server.setAppVersions(1, 2);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version of the app is available. Update now?", shadowOf(offer).getMessage().toString());

        // the service still offers it: No goes on without asking again
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Declining is expected to carry on straight to the main screen.
        assertEquals(MainActivity.class.getName(), awaitNextActivity(splash).getComponent().getClassName());
    }

    @Test
    public void aFailedLoadCanBeCancelledIntoAReadOnlyMainScreen() throws Exception {
        // A first successful start leaves a stored user, so the next start fails only on its load
        // once the service is stopped.
        awaitNextActivity(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        server.stop();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The error dialog's negative button is the cancel that leads into read-only mode.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        Intent main = awaitNextActivity(splash);
        // The extra defaults to false when absent, so this passes only if the launcher set the
        // read-only flag.
        assertTrue(main.getBooleanExtra(MainActivity.ARG_READONLY, false));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // no redeem tab: redeeming needs the service
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.main_tabs)).getTabCount());
        // The read-only state is also shown as the action bar's subtitle.
        assertEquals(app.getString(R.string.main_read_only), activity.getSupportActionBar().getSubtitle());
    }

    @Test
    public void aRecipientStatusPushStoresTheJobsNewStatusAndAnnouncesIt() throws Exception {
        // After createUser the session holds an account, and the plain activity serves as the
        // context for the job calls below.
        Activity activity = createUser();
        FaxJob job = new FaxJob();
        job.status = "Draft";
        job.attachmentOnly = true;
        Attachment attachment = new Attachment();
        attachment.title = "offer.pdf";
        attachment.setFaxJob(job);
        job.getAttachments().add(attachment);
        // The attachment's PDF is written where FileUtils places attachment files, creating the
        // directory first, so that submitting the job can read the file.
        File pdf = FileUtils.getAttachmentFile(activity, attachment);
        pdf.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(pdf)) {
            out.write(LoadAndSyncTest.TWO_PAGE_PDF);
        }
        job.getRecipients().add(LoadAndSyncTest.recipient(job, "+886 2 2345 6789"));
        FaxRepository.submitFaxJob(activity, job, new ArrayList<>());
        // Submitting sets the service's job id on the stored row, which is read back by the local
        // id.
        String jobId = FaxRepository.findById(job.id).jobId;
        // The test expects the job to be finished on the service once its clock moves one minute
        // ahead, so the status the push makes the app fetch is a completed one.
        server.advanceClock(60000);

        // The receiver is registered before the push, because a local broadcast sent earlier would
        // not reach it.
        AtomicReference<Intent> announced = listen("com.gartaza.extrafax.update_faxjob");
        Map<String, String> data = new HashMap<>();
        data.put("jobId", jobId);
        push("recipient_status", data);
        await(() -> announced.get() != null);

        // The announcement carries the changed job ids as a string list under "ids".
        assertEquals(jobId, announced.get().getStringArrayListExtra("ids").get(0));
        FaxJob stored = new Select().from(FaxJob.class).where(FaxJob_Table.jobId.eq(jobId)).querySingle();
        assertTrue(stored.completed);
    }

    @Test
    public void quotaAndMessagePushesStoreAndAnnounceTheNewData() throws Exception {
        Activity activity = createUser();
        RedeemCodeParams params = new RedeemCodeParams();
        params.userId = SessionManager.getAccount().getUserId();
        params.code = "FAXGIFT-0010";
        AtomicReference<ApiResponse<RedeemCodeResult>> redeemed = new AtomicReference<>();
        // The redeem runs straight through the API task rather than the UI, giving the account ten
        // credits on the service before the quota push.
        RedeemCodeTask task = new RedeemCodeTask(activity, new ApiTask("redeem"));
        task.setCallback(redeemed::set);
        task.execute(params);
        await(() -> redeemed.get() != null);

        AtomicReference<Intent> quota = listen("com.gartaza.extrafax.update_quota");
        push("REFRESH_QUOTA", new HashMap<>());
        await(() -> quota.get() != null);
        // The quota push is expected both to broadcast the new quota as a parcelable and to set
        // the session account's credits to 10.
        assertEquals(10, ((Quota) quota.get().getParcelableExtra("quota")).credits.intValue());
        assertEquals(10, Double.valueOf(SessionManager.getAccount().getCredits()).intValue());

        AtomicReference<Intent> messages = listen("com.gartaza.extrafax.refresh_message");
        push("REFRESH_MESSAGES", new HashMap<>());
        await(() -> messages.get() != null);
        List<FaxMessage> added = messages.get().getParcelableArrayListExtra("simple_messages");
        // The redeem left a message on the service; it is expected to be the last one broadcast,
        // and the stored table holds exactly the broadcast messages.
        assertEquals("Code redeemed", added.get(added.size() - 1).subject);
        assertEquals(added.size(), new Select().from(FaxMessage.class).queryList().size());
    }

    @Test
    public void pushedNotificationsShowOnTheChannelTheLauncherCreates() throws Exception {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Building the splash is enough to create the "importance" channel with high importance.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("importance").getImportance());

        // This message carries a title and body instead of an efax command, and is expected to
        // show on the launcher's channel with a tap intent that opens the main screen.
        Robolectric.setupService(PushMessagingService.class).onMessageReceived(new RemoteMessage.Builder("fax886@fcm.googleapis.com")
                .addData("gcm.n.e", "1").addData("gcm.n.title", "Fax sent").addData("gcm.n.body", "Your fax was delivered.").build());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("importance", shown.getChannelId());
        assertEquals("Fax sent", shadowOf(shown).getContentTitle());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        Map<String, String> data = new HashMap<>();
        data.put("title", "Reminder");
        data.put("message", "A scheduled fax goes out today.");
        push("LOCAL_NOTIFICATION", data);
        // each notification takes the place of the one before
        shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("A scheduled fax goes out today.", shadowOf(shown).getContentText());

        // the type in lower case on a Turkish device, whose upper case of "i" is a dotted "I"
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("tr", "TR"));
            data.put("message", "Your fax goes out at noon.");
            // Under the Turkish locale, a locale-sensitive upper-casing of this type would not
            // produce "LOCAL_NOTIFICATION", so the test expects the type to be matched without it.
            push("local_notification", data);
        } finally {
            Locale.setDefault(before);
        }
        assertEquals("Your fax goes out at noon.", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText());
    }

    /** The host's part: a data message "efax" = {type, data} handed to the messaging service. */
    void push(String type, Object data) {
        // The command map is written by Gson as one JSON string, because data message values are
        // strings; data may be a string map or any object Gson can serialize.
        Map<String, Object> command = new HashMap<>();
        command.put("type", type);
        command.put("data", data);
        Robolectric.setupService(PushMessagingService.class).onMessageReceived(new RemoteMessage.Builder("fax886@fcm.googleapis.com")
                .addData("efax", new Gson().toJson(command)).build());
    }

    Activity createUser() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<ApiResponse<Account>> created = new AtomicReference<>();
        UserService.createUser(activity, created::set);
        await(() -> created.get() != null);
        return activity;
    }

    /**
     * Returns a holder that the receiver fills with the latest intent for the action, for the
     * caller to poll.
     */
    AtomicReference<Intent> listen(String action) {
        AtomicReference<Intent> received = new AtomicReference<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.set(intent);
            }
        }, new IntentFilter(action));
        return received;
    }

    /**
     * Each poll takes the next started intent off the shadow's queue, so the result is the first
     * intent started since any earlier read.
     */
    static Intent awaitNextActivity(Activity activity) throws InterruptedException {
        AtomicReference<Intent> next = new AtomicReference<>();
        await(() -> {
            next.set(shadowOf(activity).getNextStartedActivity());
            return next.get() != null;
        });
        return next.get();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 3000 checks with 5 ms sleeps, about fifteen seconds. It checks before idling, so a
        // condition that is already true returns without running the looper; on timeout it throws
        // AssertionError.
        for (int i = 0; i < 3000; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        throw new AssertionError("timed out");
    }
}
