/*
 * Splits the handling of a broadcast into reading its extras and acting on the result; the action
 * is fixed at construction.
 */
package fax.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * An ActionHandler that reads its payload from the broadcast's extras (parse) and acts on it
 * (handle). parse gets null when the broadcast has no extras.
 */
public abstract class BroadcastHandler<T> implements ActionHandler {
    final String action;

    public BroadcastHandler(String action) {
        this.action = action;
    }

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public boolean receive(Context context, Intent intent) {
        // Extras are parsed for every broadcast, and handle's result is what receive reports.
        return handle(context, parse(intent.getExtras()));
    }

    protected abstract T parse(Bundle data);

    public abstract boolean handle(Context context, T data);
}
