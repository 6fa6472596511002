/*
 * Routes local broadcasts by action to a map of handlers through one shared receiver. register
 * builds the filter from the map's keys. unregister removes that same receiver instance, which
 * stops delivery for every action.
 */
package fax.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Map;

/**
 * Registers one receiver for all actions of its handlers with the app's LocalBroadcastManager
 * (senders use LocalBroadcastManager.sendBroadcast) and hands each broadcast to its action's
 * handler.
 */
public class BroadcastReceiverManager {
    final Map<String, ? extends ActionHandler> handlers;
    final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handlers are looked up by the broadcast's action. An action with no handler is
            // dropped, and the handler's result is not used.
            ActionHandler handler = handlers.get(intent.getAction());
            if (handler != null) {
                handler.receive(context, intent);
            }
        }
    };

    public BroadcastReceiverManager(Map<String, ? extends ActionHandler> handlers) {
        this.handlers = handlers;
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        // The filter is built from the keys present at this call, so an action added to the map
        // later is not received through this registration.
        for (String action : handlers.keySet()) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
