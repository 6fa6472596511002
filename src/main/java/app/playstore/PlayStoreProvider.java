/*
 * Holds the Play store setup for the app, chiefly the public key that BillingManager uses to
 * verify purchase signatures, behind one shared instance. createInstance builds it once under the
 * class lock from a params map that must contain base64PublicKey; getInstance returns that
 * instance, or null if creation has not run or failed. Success and error events are forwarded to
 * an optional purchase listener.
 */
package app.playstore;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.android.billingclient.api.SkuDetails;
import com.google.firebase.messaging.RemoteMessage;

import java.security.InvalidParameterException;
import java.util.HashMap;

import store.PurchaseListener;
import app.store.StoreConfig;
import store.StoreFlow;
import store.Store;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayStoreProvider implements Store<SkuDetails, RemoteMessage> {
    Application application;
    StoreConfig config;
    /**
     * Set only by createInstance; stays null if the constructor throws.
     */
    public static PlayStoreProvider instance = null;

    static final Logger LOG = LoggerFactory.getLogger("PlayStore");

    PurchaseListener<RemoteMessage> listener = null;

    String publicKey = "PLACEHOLDER_PUBLIC_KEY";

    /**
     * Throws InvalidParameterException when params has no base64PublicKey entry, before
     * application or config are stored.
     */
    public PlayStoreProvider(Application application, StoreConfig config, HashMap<String, String> params) {

        publicKey = params.get("base64PublicKey");

        if (this.publicKey == null) {
            throw new InvalidParameterException("some parameter wrong!");
        }

        this.application = application;
        this.config = config;
    }

    /**
     * Reads under the same lock that createInstance writes under, so a thread sees an instance
     * created on another.
     */
    public static PlayStoreProvider getInstance() {
        synchronized (PlayStoreProvider.class) {
            return instance;
        }
    }


    public static PlayStoreProvider createInstance(Application application, StoreConfig config, HashMap<String, String> params) {
        synchronized (PlayStoreProvider.class) {
            if (instance == null) {
                try {
                    // Construction errors are caught and printed, so the caller gets null and a
                    // later call tries again.
                    instance = new PlayStoreProvider(application, config, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return instance;
        }
    }

    @Override
    public void onActivityReady(Activity activity) {

    }

    @Override
    public StoreFlow<RemoteMessage> createFlow(androidx.appcompat.app.AppCompatActivity activity) {
        return null;
    }

    @Override
    public PurchaseListener<RemoteMessage> getListener() {
        return listener;
    }

    @Override
    public StoreConfig getConfig() {
        return config;
    }

    public Application getApplication() {
        return application;
    }

    public String getPublicKey() {
        return publicKey;
    }

    /**
     * Events are dropped when no listener is set; notifyError still logs the message first.
     */
    public void notifySuccess(RemoteMessage result) {
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    public void notifyError(String msg) {
        Log.d("abc", msg);
        if (listener != null) {
            listener.onError(msg);
        }
    }

    public void setListener(PurchaseListener<RemoteMessage> purchaseListener) {
        listener = purchaseListener;
    }
}
