/*
 * Typed by P and M. M ties the flow from createFlow and the listener from getListener to the same
 * message type, and getConfig returns the store's StoreConfig.
 */
package store;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import app.store.StoreConfig;

/**
 * A store backend: its configuration and the listener it passes messages and tokens to.
 */
public interface Store<P, M> {
    void onActivityReady(Activity activity);

    StoreFlow<M> createFlow(AppCompatActivity activity);

    PurchaseListener<M> getListener();

    StoreConfig getConfig();
}
