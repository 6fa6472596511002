package com.gartaza.fax886;

import com.google.common.collect.ImmutableMap;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import androidx.core.app.NotificationCompat;

import com.gartaza.faxlib.Api.PushCommand;
import com.gartaza.faxlib.ConfigProcessor;
import com.gartaza.faxlib.MainActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import commands.CommandHandler;

import handlers.JobsUpdatedHandler;
import handlers.LocalNotificationHandler;
import handlers.RecipientStatusHandler;
import handlers.RefreshMessagesHandler;
import handlers.RefreshQuotaHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.config.AppConfig;

import helpers.LanguageSettings;
import fax.app.LocaleHelper;
import helpers.TokenSync;

import platform.ContextProvider;
import platform.PlatformRegistry;

import platformimpl.AndroidPlatform;

import app.fax.NotificationHelper;

import services.ServiceRegistry;

import serviceimpl.DefaultService;

import app.playstore.PlayStoreProvider;

import app.store.IdentifiedItem;
import billing.PurchaseListener;
import billing.StoreRegistry;

import app.billing2.InAppPurchaseController;
import purchases.KeyDecoder;
import app.billing2.PurchaseVerifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import androidx.multidex.MultiDex;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

public class MyAppApplication extends Application  {
    Logger log;
    Map<String, CommandHandler> commandHandlers;

    private Thread.UncaughtExceptionHandler defaultHandler;

    private Thread.UncaughtExceptionHandler crashHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            String trace = Log.getStackTraceString(e);
            log.error("***********Uncaught exception***********");
            log.error(trace);
            defaultHandler.uncaughtException(t,e);
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    // Returns the locale chosen for the app, or null if none is set.
    Locale getAppLocale() {
        final String languageTag = LanguageSettings.getLanguageTag(this);
        if (languageTag != null && !languageTag.isEmpty()) {
            return LocaleHelper.parseLocale(languageTag);
        }
        return null;
    }

    private void initPush(Application myApp) {
        // initial push service
        HashMap<String, String> supParams = new HashMap<String, String>();
        supParams.put("base64PublicKey",
            KeyDecoder.decode(this, "" +
                    "" +
                    "" +
                    "" +
                    "" +
                    "" +
                    "" +
                    ""));

        final PlayStoreProvider provider = PlayStoreProvider.createInstance(this, new InAppPurchaseController(), supParams);
        provider.setListener(new PurchaseListener<RemoteMessage>() {
            @Override
            public void onMessage(RemoteMessage message) {
                Log.d("ph", "msg:" + message.getData().toString());

                onMessageReceived(message);
            }

            @Override
            public void onTokenUpdated(String token) {
                Log.d("aa", "update token : " + token);
                TokenSync.updateToken(myApp, token);
            }

            @Override
            public void onPurchaseRequested(AppCompatActivity activity, String sku, List<IdentifiedItem> upgradeSkus) {
                PurchaseVerifier.setupBilling(activity, sku, upgradeSkus);
            }
        });

        StoreRegistry.setProvider(provider);

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w("aa", "Fetching FCM registration token failed", task.getException());
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();

                if (token != null) {
                    provider.notifyError(token);
                }
            }
        });
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // made here: the first logger sets up the log file under the app's files folder, unknown before onCreate
        log = LoggerFactory.getLogger(MyAppApplication.class);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Apply the locale chosen for the app, if any.
        final Locale locale = getAppLocale();
        if (locale != null) {
            LocaleHelper.setAppLocale(this, locale);
        }

        defaultHandler = Thread.getDefaultUncaughtExceptionHandler(); //获取系统默认的UncaughtException处理器
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        // set up the config processor
        ConfigProcessor configProcessor = ConfigProcessor.create(new AppConfig(this));
        configProcessor.setup();

        // provide android library with a reference to the Context
        ContextProvider contextProvider = new ContextProvider() {
            @Override
            public Context getContext() {
                return MyAppApplication.this;
            }
        };

        ServiceRegistry.register(new DefaultService());

        PlatformRegistry.register(new AndroidPlatform(contextProvider));

        // setup messaging commands
        commandHandlers = ImmutableMap.of(
                "RECIPIENT_STATUS", new RecipientStatusHandler(),
                "REFRESH_QUOTA", new RefreshQuotaHandler(),
                "REFRESH_MESSAGES", new RefreshMessagesHandler(),
                "LOCAL_NOTIFICATION", new LocalNotificationHandler(),
                "JOBS_UPDATED", new JobsUpdatedHandler()
        );

        // Setup push service
        FirebaseApp.initializeApp(this);
        initPush(this);

        log.debug(String.format("%s started", configProcessor.getConfig().getName()));
    }

    void handlePayload(Map<String, String> payload) {
        String efax, type;
        PushCommand command;

        try {
            Gson gson = new Gson();
            efax = payload.get("efax");
            if (efax != null && !efax.isEmpty()) {
                log.debug("gcm receive message: {}", efax);
                command = gson.fromJson(efax, PushCommand.class);
                if (command == null) {
                    log.error("efax is null");
                    return;
                }
                log.debug("efax type: {}", command.type);
                log.debug("efax data: {}", command.data.toString());
                type = command.type.toUpperCase(Locale.ROOT);
                if (commandHandlers.containsKey(type)) {
                    commandHandlers.get(type).handle(this, log, command);
                } else {
                    log.error("unknown eFax type: " + command.type);
                }
            }
        } catch (Exception e) {
            log.error("handle payload error!");
            log.error(e.getMessage());
        }
    }

    public void showNotification(String title, String message) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0 /* Request code */,
                intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NotificationHelper.importanceKey)
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(uri)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        Map<String, String> payload;
        RemoteMessage.Notification notification;

        if (from != null && !from.isEmpty()) {
            log.debug("gcm receive from: {}", from);
        } else {
            log.debug("gcm receive from: null value");
        }

        // Check if message contains a data payload.
        payload = remoteMessage.getData();
        if (payload != null && payload.size() > 0) {
            handlePayload(payload);
        } else {
            log.debug("payload is null or empty");
        }

        // Check if message contains a notification payload.
        notification = remoteMessage.getNotification();
        if (notification != null) {
            log.debug("Message Notification Body: " + notification.getBody());
            log.debug("Message Notification Title: " + notification.getTitle());
            showNotification(notification.getTitle(), notification.getBody());
        } else {
            log.debug("not notification");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final Locale newLocale = getAppLocale();
        if (newLocale != null) {
            LocaleHelper.updateLocaleWithConfiguration(this, newLocale, newConfig);
        }
    }
}
