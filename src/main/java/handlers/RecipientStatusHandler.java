/*
 * Refreshes one job's status after a push about its recipients, reusing JobsUpdatedHandler.sync
 * with a single id.
 */
package handlers;

import android.content.Context;

import com.gartaza.faxlib.Api.PushCommand;
import com.google.gson.Gson;

import org.slf4j.Logger;

import java.util.Collections;

import commands.CommandHandler;

/**
 * RECIPIENT_STATUS: a recipient of one job changed; data {"jobId": server job id}. The job's
 * status is fetched, stored and broadcast (update_faxjob).
 */
public class RecipientStatusHandler implements CommandHandler {
    static class Data {
        String jobId;
    }

    @Override
    public void handle(Context context, Logger log, PushCommand command) {
        Gson gson = new Gson();
        // Data is read by field name through a JSON tree; missing data or a missing jobId is
        // logged and dropped.
        Data data = gson.fromJson(gson.toJsonTree(command.data), Data.class);
        if (data == null || data.jobId == null) {
            log.error("RECIPIENT_STATUS without jobId");
            return;
        }
        // The same query, save and broadcast as for JOBS_UPDATED, for this one job, whether or not
        // it is stored as finished.
        JobsUpdatedHandler.sync(context, log, Collections.singletonList(data.jobId));
    }
}
