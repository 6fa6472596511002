/*
 * Hands a handler map to BroadcastReceiverManager; the wildcard accepts maps typed by any
 * ActionHandler subtype, such as Map<String, ReceiverHandler>.
 */
package broadcast;

import java.util.Map;

import fax.broadcast.ActionHandler;
import fax.broadcast.BroadcastReceiverManager;

/**
 * BroadcastReceiverManager under the name CreateFaxJobActivity uses.
 */
public class ReceiverRegistry extends BroadcastReceiverManager {
    public ReceiverRegistry(Map<String, ? extends ActionHandler> handlers) {
        super(handlers);
    }
}
