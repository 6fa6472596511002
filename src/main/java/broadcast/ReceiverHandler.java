package broadcast;

import fax.broadcast.ActionHandler;

/**
 * ActionHandler under the name CreateFaxJobActivity uses.
 */
public interface ReceiverHandler extends ActionHandler {
}
