/*
 * Forwards Firebase callbacks to whatever PlayStoreProvider instance is current at each call:
 * messages go through notifySuccess, new tokens through notifyError.
 */
package com.gartaza.fax886;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.playstore.PlayStoreProvider;

/**
 * Receives the app's push messages and new push tokens and passes them to the store provider's
 * listener, which MyAppApplication set: a message reaches MyAppApplication.onMessageReceived, a
 * token TokenSync.
 */
public class PushMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        PlayStoreProvider.getInstance().notifySuccess(message);
    }

    @Override
    public void onNewToken(String token) {
        // The token travels on the error path; a listener built on billing.PurchaseListener turns
        // onError back into onTokenUpdated.
        PlayStoreProvider.getInstance().notifyError(token);
    }
}
