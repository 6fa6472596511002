/*
 * Robolectric tests that drive sign-in, Drive backup, restore and delete of backups through the
 * app's own screens, against a local FaxServiceStub whose addresses are put into system properties
 * before each test and cleared after it. startSignIn plays the host's part by running
 * GoogleSignInStub on the intent SignInActivity starts for result and handing its answer back.
 * settle and idle pump the Drive executor and the main looper, because the screens do Drive work
 * off the main thread and post their answers back to it. Most flows need a signed-in user first,
 * so tests call startSignIn, and where an account matters createUser, before opening the backup
 * screens.
 */
package com.gartaza.faxlib.googledrivebackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartaza.fax886.R;
import com.gartaza.faxlib.Api.ApiClient;
import com.gartaza.faxlib.Api.ApiResponse;
import com.gartaza.faxlib.Api.LoginInfo;
import com.gartaza.faxlib.Api.UserService;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.mikepenz.iconics.IconicsDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

import app.list.DriveHelper;
import faxserver.FaxServiceStub;
import googlesignin.GoogleSignInStub;
import model.Account;

/**
 * Google sign-in, backup to Drive, restore and delete of backups, against the
 * stub fax service, its Drive stand-in and the sign-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    /**
     * Built from the user.name property, e.g. "user@localhost" when it is unset; the tests expect
     * the sign-in screen to report this address.
     */
    static final String EMAIL = System.getProperty("user.name", "user") + "@localhost";

    /**
     * A fresh server per test, started in startServer and stopped in stopServer.
     */
    FaxServiceStub server;
    /**
     * A plain set-up Activity serving as context for preferences, broadcasts and intents.
     */
    Context context;

    @Before
    public void startServer() throws Exception {
        // start() returns the stub itself, so it can be chained here.
        server = new FaxServiceStub().start();
        // Both properties are set before any screen is built in the test.
        System.setProperty(ApiClient.URL_PROPERTY, server.url());
        System.setProperty(DriveHelper.URL_PROPERTY, server.driveUrl());
        // setup() runs the activity through create, start and resume, so it is a live context for
        // later calls.
        context = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        // Signing out first leaves nobody signed in for the next test; theSettingsRow... and
        // backupSettingsSignsIn... rely on that starting state.
        GoogleSignInStub.signOut(context);
        server.stop();
        // Cleared so the local addresses do not stay set for later test classes in the same JVM.
        System.clearProperty(ApiClient.URL_PROPERTY);
        System.clearProperty(DriveHelper.URL_PROPERTY);
    }

    /** The intent the list and the settings row start SignInActivity with. */
    Intent signInIntent() {
        Intent intent = new Intent(context, SignInActivity.class);
        // The same three extras are rebuilt for every start, so a second SignInActivity gets an
        // identical intent.
        intent.putExtra("login_mode", true);
        intent.putExtra("server_client_id", context.getString(R.string.default_web_client_id));
        intent.putExtra("auto_close_after_login", true);
        return intent;
    }

    /** Starts SignInActivity as the list starts it; the sign-in screen answers. */
    SignInActivity startSignIn() {
        // During setup, SignInActivity starts the sign-in chooser for result when nobody is signed
        // in, which the next lines pick up.
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class, signInIntent()).setup().get();
        // the host's part: the sign-in screen runs and hands its answer back
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // GoogleSignInStub reads the chooser intent and sets its result during its own setup.
        GoogleSignInStub screen = Robolectric.buildActivity(GoogleSignInStub.class, chooser).setup().get();
        // receiveResult matches the request by intent and calls SignInActivity's onActivityResult
        // with the screen's result code and data.
        shadowOf(activity).receiveResult(chooser, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return activity;
    }

    Account createUser() {
        AtomicReference<ApiResponse<Account>> created = new AtomicReference<>();
        UserService.createUser(context, created::set);
        // Polls up to 2000 times at about 5 ms each, so roughly 10 s at least; if no answer
        // arrives, created stays null and getData below throws, failing the test.
        for (int i = 0; i < 2000 && created.get() == null; i++) {
            idle();
        }
        return created.get().getData();
    }

    static void idle() {
        // Runs everything posted to the main looper so far; the short sleep then gives background
        // threads time to post more.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            // Wrapped so callers need not declare InterruptedException.
            throw new RuntimeException(e);
        }
    }

    /** Lets the Drive calls in flight and the screen's answers to them run. */
    static void settle(DriveHelper drive) throws Exception {
        // Four rounds, because an answer that runs on the main thread can queue another Drive
        // call; each round waits for the executor and then idles the looper.
        for (int i = 0; i < 4; i++) {
            FutureTask<Void> done = new FutureTask<>(() -> null);
            // done.get() blocks until the executor has run this empty task, so on a single-thread
            // executor every Drive call queued ahead of it has finished.
            drive.executor.execute(done);
            done.get();
            idle();
        }
    }

    static String text(Activity activity, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Assumes someone is already signed in; no sign-in result is handed to this screen.
     */
    BackupSettingsActivity openBackups() throws Exception {
        Intent intent = new Intent(context, BackupSettingsActivity.class);
        intent.putExtra("server_client_id", context.getString(R.string.default_web_client_id));
        BackupSettingsActivity activity = Robolectric.buildActivity(BackupSettingsActivity.class, intent).setup().get();
        // Lets the screen's first Drive listing finish before the caller reads its status.
        settle(activity.driveService);
        return activity;
    }

    void backUp(BackupSettingsActivity activity) throws Exception {
        // A backup is a Drive upload, so settle is needed before its status or the Drive side can
        // be checked.
        activity.findViewById(R.id.backup_now_button).performClick();
        settle(activity.driveService);
    }

    RestoreItemListActivity openRestoreList(BackupSettingsActivity backups) {
        backups.findViewById(R.id.restore_button).performClick();
        // The restore list is started for result; the same intent builds it here so its extras
        // match.
        Intent intent = shadowOf(backups).getNextStartedActivityForResult().intent;
        // visible() attaches the window so the RecyclerView can lay out rows.
        RestoreItemListActivity activity = Robolectric.buildActivity(RestoreItemListActivity.class, intent).setup().visible().get();
        // Lets the list's posted loading and adapter updates run.
        idle();
        return activity;
    }

    static View row(RestoreItemListActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Without an explicit measure and layout no rows are bound; the fixed 1000 by 2000 size
        // fits the few rows these tests have.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Null for a position with no bound row, which surfaces as a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void signingInFromTheListStoresTheAccountAndTellsTheList() {
        List<Intent> broadcasts = new ArrayList<>();
        // Records every refresh_login broadcast so the test can count them after the worker runs.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("com.gartaza.extrafax.refresh_login"));

        SignInActivity activity = startSignIn();

        // With auto_close_after_login set, a successful sign-in finishes the screen at once.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        LoginInfo login = shadowOf(activity).getResultIntent().getExtras().getParcelable("login");
        assertNotNull(login);
        assertEquals(EMAIL, GoogleSignIn.getLastSignedInAccount(context).getEmail());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Sign-in writes the account type, email and a local resource photo URL to the default
        // preferences.
        assertEquals("google", prefs.getString("pref_account_type", ""));
        assertEquals(EMAIL, prefs.getString("pref_email", ""));
        assertTrue(prefs.getString("pref_photo_url", "").startsWith("android.resource://"));
        // the list hands the answer to the worker, which has the list redraw its account icon
        fax.app.RefreshUserInfoWorker.start(context, login);
        // Lets the worker's work and its local broadcast run on the main looper.
        idle();
        // Exactly one broadcast: the sign-in itself must not send one.
        assertEquals(1, broadcasts.size());
        assertNotNull(broadcasts.get(0).getParcelableExtra("login"));
    }

    @Test
    public void theSettingsRowShowsTheSignedInAccountAndSignsOut() {
        // Signs in first, so the second start below finds an account.
        startSignIn();

        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class, signInIntent()).setup().get();

        // With an account present, no chooser is started; the screen shows the account row.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(EMAIL, text(activity, R.id.sign_in_email));
        activity.findViewById(R.id.sign_out_button).performClick();
        // Signing out finishes with RESULT_OK and clears both the last signed-in account and
        // pref_email.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(GoogleSignIn.getLastSignedInAccount(context));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(context).getString("pref_email", ""));
    }

    @Test
    public void backupSettingsSignsInThenBacksUpTheAccountToDrive() throws Exception {
        // The account must exist before backing up, since the backup is of it.
        createUser();
        Intent intent = new Intent(context, BackupSettingsActivity.class);
        intent.putExtra("server_client_id", context.getString(R.string.default_web_client_id));
        BackupSettingsActivity activity = Robolectric.buildActivity(BackupSettingsActivity.class, intent).setup().get();

        // nobody is signed in: the sign-in screen comes first
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        startSignIn();
        // The backups screen gets RESULT_OK with empty data; it then reads the signed-in account
        // on its own.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        settle(activity.driveService);
        assertEquals(EMAIL, text(activity, R.id.backup_account));
        assertEquals("Backups on Google Drive: 0", text(activity, R.id.backup_status));

        backUp(activity);

        assertEquals("Backups on Google Drive: 1", text(activity, R.id.backup_status));
        // After one backup the Drive side holds two names for the user, while the status counts
        // one backup.
        assertEquals(2, server.drive.fileNames(EMAIL).size());
    }

    @Test
    public void aConfirmedRestoreKeepsTheBackupsAccountIdForTheNextStart() throws Exception {
        // Two accounts are each backed up, so the list has two rows and a restore has a choice.
        Account older = createUser();
        startSignIn();
        BackupSettingsActivity backups = openBackups();
        backUp(backups);
        // A second createUser makes a new current account, and the next backUp stores it.
        Account current = createUser();
        backUp(backups);

        RestoreItemListActivity activity = openRestoreList(backups);

        // the current account's backup comes first; each row has four lines
        assertEquals("Account " + current.getAccountNo(), ((TextView) row(activity, 0).findViewById(R.id.detailFirstLine)).getText().toString());
        // The third line of a row shows the credit count.
        assertEquals("Credits (0)", ((TextView) row(activity, 0).findViewById(R.id.detailThirdLine)).getText().toString());
        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // Searching by older's account number leaves its backup as the only row, so row 0 is
        // older's.
        search.setQuery(older.getAccountNo(), false);
        idle();
        assertEquals(1, activity.itemAdapter.getAdapterItemCount());
        row(activity, 0).performClick();
        // Confirms the restore dialog; settle then waits for its Drive download.
        clickPositive();
        settle(activity.driveService);

        // The restore keeps only older's uuid, under pref_restore_uuid, for the next start.
        assertEquals(older.getUuid(), PreferenceManager.getDefaultSharedPreferences(context).getString("pref_restore_uuid", ""));

        // the next start sends the id with the account (the host hands a new push token): the backup's account is the app's again
        Robolectric.setupService(com.gartaza.fax886.PushMessagingService.class).onNewToken("token-2");
        // The splash screen needs INTERNET granted to go on to its server call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        Activity splash = Robolectric.buildActivity(com.gartaza.faxlib.activities.SplashScreenActivity.class).setup().get();
        // Runs up to 3000 idle rounds until the splash screen finishes, then reads the account it
        // stored.
        for (int i = 0; i < 3000 && !splash.isFinishing(); i++) {
            idle();
        }
        Account restored = fax.app.SessionManager.getAccount();
        // User id, free quota and token all equal older's, so the server gave back the backed-up
        // account.
        assertEquals(older.getUserId(), restored.getUserId());
        assertEquals(older.getFreeQuota(), restored.getFreeQuota());
        assertEquals(older.getToken(), restored.getToken());
    }

    @Test
    public void theSearchIconsFontIsPackaged() throws Exception {
        startSignIn();
        RestoreItemListActivity activity = openRestoreList(openBackups());

        // The search item's icon is an IconicsDrawable; resolving its typeface returns null if the
        // font is not packaged.
        IconicsDrawable icon = (IconicsDrawable) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getIcon();
        assertNotNull(icon.getIcon().getTypeface().getTypeface(activity));
    }

    @Test
    public void selectedBackupsAreDeletedFromDrive() throws Exception {
        createUser();
        startSignIn();
        BackupSettingsActivity backups = openBackups();
        backUp(backups);
        // Two backups of the same account give the list two rows.
        backUp(backups);
        RestoreItemListActivity activity = openRestoreList(backups);

        // A long click selects row 0 and opens the action mode that holds the delete item.
        row(activity, 0).performLongClick();
        activity.selectionHelper.getActionMode().getMenu().performIdentifierAction(R.id.action_delete, 0);
        clickPositive();
        settle(activity.driveService);

        // One row remains after deleting one of the two backups.
        assertEquals(1, activity.itemAdapter.getAdapterItemCount());
        assertEquals(2, server.drive.fileNames(EMAIL).size());
        activity.onBackPressed();
        // Leaving after a delete sets the result extra modify to true.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("modify", false));
    }

    @Test
    public void thePickRestoreScreenStartsAndItsButtonShowsASnackbar() {
        com.gartaza.faxlib.activities.PickRestoreActivity activity = Robolectric.buildActivity(
                com.gartaza.faxlib.activities.PickRestoreActivity.class,
                new Intent(context, com.gartaza.faxlib.activities.PickRestoreActivity.class)).setup().get();
        // base.ViewIds.fab is the id of the floating button.
        activity.findViewById(base.ViewIds.fab).performClick();
        // Lets the Snackbar's posted show run before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        View text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Replace with your own action", ((TextView) text).getText().toString());
    }
}
