/*
 * Hands a handler map to BroadcastReceiverManager; the wildcard accepts maps typed by any
 * ActionHandler subtype, such as Map<String, Receiver>.
 */
package broadcast;

import java.util.Map;

import fax.broadcast.ActionHandler;
import fax.broadcast.BroadcastReceiverManager;

/**
 * BroadcastReceiverManager under the name ActivityMessages uses.
 */
public class BroadcastRegistrar extends BroadcastReceiverManager {
    public BroadcastRegistrar(Map<String, ? extends ActionHandler> handlers) {
        super(handlers);
    }
}
