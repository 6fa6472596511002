package broadcast;

import fax.broadcast.ActionHandler;

/**
 * ActionHandler under the name ActivityMessages uses.
 */
public interface Receiver extends ActionHandler {
}
