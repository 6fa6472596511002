/*
 * Checks that BroadcastReceiverManager sends a local broadcast to the handler registered for its
 * action while registered, ignores actions it has no handler for, and stops after unregister.
 */
package fax.broadcast;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BroadcastReceiverManagerTest {

    @Test
    public void aLocalBroadcastReachesItsActionsHandlerWhileRegistered() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> received = new ArrayList<>();
        // parse turns the broadcast's extras into the handler's value (the id extra); handle then
        // gets that value.
        BroadcastHandler<String> added = new BroadcastHandler<String>("com.gartaza.extrafax.added_faxjob") {
            @Override
            protected String parse(Bundle data) {
                return data.getString("id");
            }

            @Override
            public boolean handle(Context context, String id) {
                received.add(id);
                return true;
            }
        };
        // Handlers are keyed by their own action, so each intent goes to the handler for its
        // action.
        BroadcastReceiverManager manager = new BroadcastReceiverManager(
                ImmutableMap.<String, ActionHandler>of(added.getAction(), added));
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);

        manager.register(context);
        // sendBroadcastSync delivers on this thread before returning, so no looper idling is
        // needed.
        broadcasts.sendBroadcastSync(new Intent("com.gartaza.extrafax.added_faxjob").putExtra("id", "job-1"));
        // No handler is keyed to rate_us, so this one reaches nothing, as the count of one shows.
        broadcasts.sendBroadcastSync(new Intent("com.gartaza.extrafax.rate_us"));
        manager.unregister(context);
        // Sent after unregister, so job-2 never arrives.
        broadcasts.sendBroadcastSync(new Intent("com.gartaza.extrafax.added_faxjob").putExtra("id", "job-2"));

        assertEquals(1, received.size());
        assertEquals("job-1", received.get(0));
    }
}
