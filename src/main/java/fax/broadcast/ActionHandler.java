/*
 * Handler for one local broadcast action, reporting whether it dealt with the broadcast.
 */
package fax.broadcast;

import android.content.Context;
import android.content.Intent;

/**
 * Handles the in-app broadcasts of one action.
 */
public interface ActionHandler {
    String getAction();

    /** True when the broadcast was handled. */
    boolean receive(Context context, Intent intent);
}
