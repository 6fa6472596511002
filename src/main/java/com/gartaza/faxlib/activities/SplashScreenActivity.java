/*
 * Runs app startup as a chain in which each step starts the next from its success callback:
 * privacy consent, a permission request, loading or creating the user, a push-token sync, PDF
 * library setup, and the data load, ending by opening MainActivity and finishing. The progress bar
 * marks the steps at 5, 10, 30, 60, 70, 80 and 100. Rx chains switch back to the main thread
 * before touching views, and their disposables are gathered in subscriptions, which onDestroy
 * disposes. Failures show dialogs that either retry the step, end the process with System.exit(0),
 * or, when the data load fails, open MainActivity read-only.
 */
package com.gartaza.faxlib.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import com.gartaza.faxlib.Api.ApiCallback;
import com.gartaza.faxlib.Api.ApiException;
import com.gartaza.faxlib.Api.ApiResponse;
import com.gartaza.faxlib.Api.UserService;
import com.gartaza.faxlib.AppConfig;
import com.gartaza.faxlib.MainActivity;

import java.util.Date;
import java.util.concurrent.Callable;

import app.fax.ExceptionMessages;
import app.fax.LayoutIds2;
import core.LoadResult;
import app.fax.ResourceIds;
import core.ViewIds;

import fax.app.ApiManager;
import helpers.AppInitializer;
import fax.app.DialogHelper;
import fax.app.InvalidFileException;
import helpers.ServerException;
import fax.app.SessionManager;
import fax.app.UserSettingsUpdater;

import model.Account;
import pdf.PdfLibraryManager;
import permission.PermissionHandler;
import permission.PermissionRequest;
import provider.PdfLibraryProvider;

public class SplashScreenActivity extends AppCompatActivity {

    static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger("Splash");

    /**
     * Every chain started here is added to this holder, which onDestroy passes to dispose().
     */
    private final CompositeDisposable subscriptions;
    ProgressBar progressBar;
    TextView statusText;
    final String[] requiredPermissions = new String[]{Manifest.permission.INTERNET,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Created in onCreate. onRequestPermissionsResult forwards the system's answers to it, which
     * completes the request made in requestPermissions.
     */
    public PermissionHandler permissionHelper;
    /**
     * Guards startUpChecks so that the chain starts once per activity instance, even though
     * onStart runs again whenever the screen returns to the foreground.
     */
    boolean chainStarted;

    public SplashScreenActivity() {
        this.subscriptions = new CompositeDisposable();
    }

    /**
     * On API level R or later, the list shrinks to INTERNET alone for either store type. The
     * asynchronous permission request is wrapped in an Observable. A grant is stored under
     * pref_granted_storage_access, and loadUserData later reads that key to decide whether to
     * report storage access.
     */
    void requestStoragePermissions() {
        progressBar.setProgress(10);
        String[] permissions = new String[]{Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if ("H".equalsIgnoreCase(AppConfig.getInstance().getAppInfo().getStoreType())) {
            //android 11+ 过滤存储权限
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                permissions = new String[]{Manifest.permission.INTERNET};
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                permissions = new String[]{Manifest.permission.INTERNET};
            }
        }

        // The subscribeOn nearest the source sets its thread. observeOn then moves flatMap to the
        // main thread, so the permission request starts there.
        this.subscriptions.add(Observable.just(permissions)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap(new Function<String[], ObservableSource<Boolean>>() {
                @Override
                public ObservableSource<Boolean> apply(String[] permissions) {
                    return requestPermissions(SplashScreenActivity.this, permissionHelper, permissions);
                }
            })
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(new DisposableObserver<Boolean>() {
                @Override
                public void onComplete() {
                }

                @Override
                public void onNext(Boolean granted) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SplashScreenActivity.this).edit();
                    editor.putBoolean("pref_granted_storage_access", granted);
                    editor.commit();
                    loadUserData();
                }

                @Override
                public void onError(Throwable e) {
                    LOG.debug("permission denied! quit app");
                    if ("H".equalsIgnoreCase(AppConfig.getInstance().getAppInfo().getStoreType())) {
                        LOG.debug("permission denied! huawei continues app");
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SplashScreenActivity.this);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("pref_granted_storage_access", false);
                        editor.commit();
                        if (preferences.contains("pref_granted_storage_access")) {
                            preferences.getBoolean("pref_granted_storage_access", false);
                        }
                        loadUserData();
                        return;
                    }
                    DialogHelper.showMessageResWithListener(SplashScreenActivity.this, ResourceIds.permissionDeniedMessage,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SplashScreenActivity.this.finish();
                                    System.exit(0);
                                }
                            });
                }
            }));
    }

    /**
     * The consent dialog appears only for store type "H" while the stored policy version is below
     * 1. In every other case, startup goes straight to requestStoragePermissions.
     */
    void checkPrivacyPolicy() {

        this.progressBar.setMax(100);
        this.progressBar.setProgress(5);

        if ("H".equalsIgnoreCase(AppConfig.getInstance().getAppInfo().getStoreType())) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // A missing key reads as 0, so the dialog appears on the first run and keeps appearing
            // until the user agrees.
            int version = prefs.contains("pref_privacy_policy_version") ? prefs.getInt("pref_privacy_policy_version", 0) : 0;
            if (version < 1) {

                String languageCode = getString(ResourceIds.languageCode);
                // "zh-Hans" picks the simplified and "zh-Hant" the traditional Chinese texts, in any
                // case. Every other value falls through to the English texts.
                boolean isZh = languageCode.equalsIgnoreCase("zh-Hans");

                // The %s is filled with the policy URL. This text serves both Chinese choices, and
                // only the English branch replaces it.
                String messagePolicy = "Quillsend 团队非常重视保护用户的个人信息和隐私。 <a href=\"%s\">“隐私政策”</a>已根据最新监管要求进行更新，请在继续使用前仔细阅读。如果您同意上述《隐私政策》，请点击【同意并继续】，\n" +
                        "开始使用我们的产品和服务。";
                String URL;
                String disagreeAndExitText;
                String agreeToContinueText;
                String titlePolicy;

                if (isZh) {
                    URL = "https://policy-site.example/sc/privacy+Policy+Huawei.htm";
                    disagreeAndExitText = "不同意并退出";
                    agreeToContinueText = "同意并继续";
                    titlePolicy = "隐私政策";
                } else if (languageCode.equalsIgnoreCase("zh-Hant")) {
                    URL = "https://policy-site.example/tc/privacy+Policy+Huawei.htm";
                    disagreeAndExitText = "不同意並退出";
                    agreeToContinueText = "同意並繼續";
                    titlePolicy = "隱私政策";
                } else {
                    disagreeAndExitText = "Disagree and exit";
                    agreeToContinueText = "Agree to continue";
                    titlePolicy = "Privacy Policy";
                    URL = "https://policy-site.example/privacy+Policy+Huawei.htm";
                    messagePolicy = "The Quillsend team attaches great importance to the protection of users' personal information and privacy. The <a href=\"%s\">\"Privacy Policy\"</a> has been updated in accordance with the latest regulatory requirements, please read it carefully before continuing to use it. If you agree to the above \"Privacy Policy\", please click [Agree and Continue],\nStart using our products and services.";
                }


                // String.format places the URL in the anchor's href. Html.fromHtml turns the
                // anchor into a link, and LinkMovementMethod makes it clickable inside the dialog.
                String policyHtml = String.format(messagePolicy, URL);
                TextView messageView = new TextView(this);
                messageView.setPadding(10, 10, 10, 10);
                messageView.setText(Html.fromHtml(policyHtml));
                messageView.setMovementMethod(LinkMovementMethod.getInstance());

                TextView titleView = new TextView(this);
                titleView.setText(titlePolicy);
                titleView.setTextSize(24f);
                titleView.setGravity(Gravity.CENTER);
                titleView.setPadding(10, 10, 10, 10);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCustomTitle(titleView);
                builder.setView(messageView);
                // Back and outside taps cannot dismiss the dialog, so startup can only continue by
                // agreeing or end by disagreeing.
                builder.setCancelable(false);
                builder.setPositiveButton(agreeToContinueText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LOG.debug("agreeToContinueText");
                        SharedPreferences.Editor editor = prefs.edit();
                        // Storing 1 makes the version check above skip the dialog on later starts.
                        editor.putInt("pref_privacy_policy_version", 1);
                        editor.commit();
                        requestStoragePermissions();
                    }
                });
                builder.setNegativeButton(disagreeAndExitText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LOG.debug("disagreeAndExit! quit app");
                        SplashScreenActivity.this.finish();
                        System.exit(0);
                    }
                });
                builder.show();
                return;
            }
        }

        requestStoragePermissions();
    }

    /**
     * Turns the callback-based UserService.createUser into an Observable. Success emits the
     * account and completes, and failure emits an error. Each subscription sends a new create
     * request, so the retry in loadUserData really tries again.
     */
    Observable<Account> initUser() {
        return Observable.create(new ObservableOnSubscribe<Account>() {
            @Override
            public void subscribe(final ObservableEmitter<Account> emitter) {

                UserService.createUser(SplashScreenActivity.this, new ApiCallback<Account>() {
                    @Override
                    public void onResult(ApiResponse<Account> result) {
                        if (result.isSuccess()) {
                            Account user = result.getData();
                            LOG.debug("init user success : " + user.getAccountName());
                            emitter.onNext(user);
                            emitter.onComplete();
                            return;
                        }
                        emitter.onError(new Exception("init user failed"));
                        emitter.onComplete();
                    }
                });
            }
        });
    }

    /**
     * Turns a PermissionRequest into an Observable: onGranted emits true and completes, and cancel
     * emits an error. No false value is ever emitted, so callers treat a refusal as onError.
     */
    Observable<Boolean> requestPermissions(final Activity activity, final PermissionHandler handler, final String[] permissions) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) {
                handler.request(new PermissionRequest(activity, permissions) {
                    @Override
                    public void onGranted() {
                        emitter.onNext(true);
                        emitter.onComplete();
                    }

                    @Override
                    public void cancel() {
                        emitter.onError(new Exception("Permissions are not granted"));
                    }
                });
            }
        });
    }

    /**
     * Finishing removes the splash screen from the back stack, so pressing back in MainActivity
     * does not return here.
     */
    void openMainActivity() {
        this.progressBar.setProgress(100);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * PDF setup runs on an IO thread. Success and failure both continue to loadAppData, and
     * failure shows a message first. The initialize result is only logged.
     */
    void initPdfLibrary() {
        LOG.debug("loading data...");
        this.statusText.setText(ResourceIds.loadingData);

        this.progressBar.setProgress(70);
        // Subscribed with a plain Observer rather than subscribeWith, so its disposable reaches
        // subscriptions through onSubscribe.
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PdfLibraryManager.getInstance().getLibrary().initialize();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable s) {
                        // Kept with the other subscriptions so it reaches the same dispose() call in
                        // onDestroy.
                        subscriptions.add(s);
                    }

                    @Override
                    public void onNext(Boolean finished) {
                        LOG.debug(String.format("init pdf library: %b!", finished));
                        LOG.debug(String.format("pdf lib name: %s", PdfLibraryManager.getInstance().getLibrary().getName()));
                        LOG.debug(String.format("pdf lib version: %s", PdfLibraryManager.getInstance().getLibrary().getVersion()));
                        loadAppData();
                    }


                    @Override
                    public void onError(Throwable e) {
                        DialogHelper.showMessage(SplashScreenActivity.this, "Init pdf library error!");
                        loadAppData();
                    }
                });
    }

    /**
     * If a user is already stored, any pending restore id is applied, storage access is reported
     * when it was granted, and startup moves to syncPushToken. Otherwise, a user is created first
     * through initUser.
     */
    void loadUserData() {
        this.statusText.setText(ResourceIds.loadingUser);

        this.progressBar.setProgress(30);

        Account currentUser = SessionManager.getCurrentUser();

        if (currentUser != null) {
            // apply a user id that was saved for restoring
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

            // An empty default makes a missing key mean that there is nothing to restore. For
            // example, if the stored id is "b" and the user's id is "a", the user is saved with
            // "b" and the key is removed. If the ids match, nothing is saved and the key stays.
            String restoreUuid = preferences.getString("pref_restore_uuid", "");
            if (!restoreUuid.isEmpty() && !restoreUuid.equals(currentUser.getUuid())) {
                LOG.debug("keep user id");
                LOG.debug(String.format("id %s -> %s", currentUser.getUuid(), restoreUuid));
                currentUser.setUuid(restoreUuid);
                // Saves the changed id inside a database transaction, so the stored account
                // carries it before later steps read the current user.
                ApiManager.database.executeTransaction(new ITransaction() {
                    @Override
                    public void execute(DatabaseWrapper state) {
                        currentUser.save(state);
                    }
                });
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove("pref_restore_uuid");
                editor.commit();
            }

            SharedPreferences perfs = PreferenceManager.getDefaultSharedPreferences(this);
            // Reads the flag that requestStoragePermissions wrote from the permission outcome.
            boolean storageAccessGranted = perfs.getBoolean("pref_granted_storage_access", false);
            if (storageAccessGranted) {
                UserService.reportStorageAccess(this);
            }

            // Returning here skips user creation, which only runs when there is no current user.
            syncPushToken();
            return;
        }
        // A new account continues to syncPushToken. On failure, Retry calls loadUserData again,
        // adding a fresh subscription, and Cancel ends the process.
        Observable<Account> userObservable = initUser();
        this.subscriptions.add(userObservable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Account>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(Account data) {
                        syncPushToken();
                    }

                    @Override
                    public void onError(Throwable e) {
                        DialogHelper.showChoiceDialog(
                                SplashScreenActivity.this,
                                "",
                                SplashScreenActivity.this.getString(ResourceIds.initUserFailed),
                                DialogHelper.ButtonType.RETRY_CANCEL,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loadUserData();
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        LOG.debug("cannot init user quit app");
                                        SplashScreenActivity.this.finish();
                                        System.exit(0);
                                    }
                                });
                    }
                }));
    }

    /**
     * Loads the app data on a new thread and opens MainActivity on the first result. Errors pick a
     * dialog by type: ServerException codes 1000 and 1001 lead to the store page, and all other
     * errors get a retry-or-continue choice.
     */
    void loadAppData() {
        LOG.debug("loading data...");
        this.statusText.setText(ResourceIds.loadingData);

        this.progressBar.setProgress(80);

        this.subscriptions.add(ApiManager.getInstance().loadData(SplashScreenActivity.this, true)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<LoadResult>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(LoadResult data) {
                        openMainActivity();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // This default message remains only for errors that are not
                        // ServerException, InvalidFileException or ApiException.
                        String message = getString(ResourceIds.loadDataFailed);
                        LOG.error(e.getMessage());
                        if (e instanceof ServerException) {
                            ServerException serverException = (ServerException) e;
                            message = serverException.getMessage();

                            // Code 1000 shows an alert with a single action, which opens a store
                            // page and then ends the process.
                            if (serverException.getCode() == 1000) {
                                DialogHelper.showAlertWithListener(SplashScreenActivity.this,
                                        "",
                                        e.getMessage(),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                // This combination of store type and app name opens
                                                // a fixed store page instead of the package's
                                                // listing.
                                                if ("H".equals(AppConfig.getInstance().getAppInfo().getStoreType()) && "snapfax".equals(AppConfig.getInstance().getAppInfo().getName())) {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://appgallery.cloud.huawei.com/marketshare/app/APP_ID"));
                                                    startActivity(intent);
                                                    finish();
                                                    System.exit(0);
                                                    return;
                                                }

                                                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                                // The market scheme opens a store app. If no app
                                                // handles it, ActivityNotFoundException falls back
                                                // to the store's web page for the same package.
                                                try {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                                } catch (android.content.ActivityNotFoundException anfe) {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                                }
                                                finish();
                                                System.exit(0);
                                            }
                                        });
                                return;
                            } else if (serverException.getCode() == 1001) {
                                DialogHelper.showChoiceDialog(SplashScreenActivity.this, "", e.getMessage(),
                                        DialogHelper.ButtonType.YES_NO,
                                        new DialogInterface
                                                .OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                                try {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                                } catch (android.content.ActivityNotFoundException anfe) {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                                }
                                                finish();
                                                System.exit(0);
                                            }
                                        },
                                        new DialogInterface
                                                .OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                loadAppData();
                                            }
                                        });
                                return;
                            }
                        } else if (e instanceof InvalidFileException) {
                            message = e.getMessage();
                        } else if (e instanceof ApiException) {
                            message = ExceptionMessages.getErrorMessage((ApiException) e);
                        }

                        DialogHelper.showChoiceDialog(SplashScreenActivity.this, "", message,
                                DialogHelper.ButtonType.RETRY_CANCEL,
                                new DialogInterface
                                        .OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loadAppData();
                                    }
                                },
                                new DialogInterface
                                        .OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                                        // Cancel still enters the app, with ARG_READONLY set to
                                        // true for MainActivity to read, instead of exiting.
                                        intent.putExtra("ARG_READONLY", true);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                    }
                }));

    }


    /**
     * Finds the progress bar and status text and creates permissionHelper here, before onStart
     * begins the chain that uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.splashScreen);

        this.progressBar = (ProgressBar) findViewById(ViewIds.progressBarId);
        this.statusText = (TextView) findViewById(ViewIds.loadingTextId);

        AppInitializer.init(this);

        this.permissionHelper = new PermissionHandler(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disposing stops pending Rx chains from delivering results to the destroyed activity.
        // Callbacks passed straight to UserService are not held here.
        this.subscriptions.dispose();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        Log.d("Splash", "onRequestPermissionsResult");
        // handleResult returning true means the request belonged to the helper, so the activity's
        // default handling is skipped.
        if (this.permissionHelper.handleResult(requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Runs on every start; startUpChecks begins the chain once per screen. The privacy
     * dialog stays hidden once version 1 is stored.
     */
    @Override
    protected void onStart() {
        super.onStart();

        startUpChecks();
    }

    /**
     * The flag is set before any work begins, so an onStart that comes back after a system
     * permission dialog does not start a second chain. The PDF library receives the activity
     * context before the privacy check.
     */
    void startUpChecks() {
        if (chainStarted) {
            return;
        }
        chainStarted = true;
        PdfLibraryProvider.getInstance().getLibrary().init(this);
        checkPrivacyPolicy();
    }

    /**
     * If a non-empty gcm_token is stored and a current user exists, the token and today's date are
     * saved on the user and sent to the server. On success, initPdfLibrary runs; on failure, the
     * user chooses between retrying and finishing. In all other cases, startup goes straight to
     * initPdfLibrary.
     */
    void syncPushToken() {
        LOG.debug("loading data...");
        this.statusText.setText(ResourceIds.loadingData);
        this.progressBar.setProgress(60);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (preferences.contains("gcm_token")) {
            String token = preferences.getString("gcm_token", "");
            // An empty stored token counts as no token, so the server update is skipped.
            if (!token.isEmpty()) {
                final Account user = SessionManager.getCurrentUser();
                if (user != null) {

                    user.setPushToken(token);
                    user.setTokenDate(new Date());
                    ApiManager.database.executeTransaction(new ITransaction() {
                        @Override
                        public void execute(DatabaseWrapper state) {
                            user.update(state);

                            Log.d("abc", "5 eFaxUser user update credits: " + user.getCredits() + "");
                        }
                    });


                    Log.d("Splash", "updateUserInfoWithoutUI");
                    UserSettingsUpdater.updateUserInfo(getBaseContext(), UserSettingsUpdater.buildUpdateData(user), new ApiCallback<Boolean>() {
                        @Override
                        public void onResult(ApiResponse<Boolean> result) {

                            if (result.isSuccess()) {
                                SharedPreferences.Editor editor = preferences.edit();
                                // The token is removed only after the server accepts it, so a
                                // failed sync is tried again on the next start.
                                editor.remove("gcm_token");
                                editor.commit();
                                initPdfLibrary();
                                return;
                            }

                            DialogHelper.showChoiceDialog(SplashScreenActivity.this, "",
                                    "Cannot update token!",
                                    DialogHelper.ButtonType.RETRY_CANCEL,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            syncPushToken();
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Cancel finishes the screen without System.exit,
                                            // unlike the other exit paths in this class.
                                            finish();
                                        }
                                    });
                        }
                    });
                    return;

                }
            }
        }
        initPdfLibrary();
    }
}
