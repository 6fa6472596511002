/*
 * Binds a BroadcastHandler to one action string and implements both ActionHandler sub-interfaces,
 * so one instance fits maps typed by either.
 */
package broadcast;

import fax.broadcast.BroadcastHandler;

/**
 * BroadcastHandler under the name CreateFaxJobActivity and ActivityMessages use; it is also of
 * the handler types their maps hold.
 */
public abstract class ActionReceiver<T> extends BroadcastHandler<T> implements ReceiverHandler, Receiver {
    public ActionReceiver(String action) {
        super(action);
    }
}
