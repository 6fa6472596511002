/*
 * Handles push commands that report changed fax jobs. handle picks every stored job that has a
 * server id and is not completed, and passes those ids to sync; RecipientStatusHandler also calls
 * sync, with one id. sync sends the ids with the account's user id to the service and saves the
 * answer through JobQueryResultSaver. Once that transaction succeeds it broadcasts the ids of the
 * jobs the service answered for, and failures are only logged.
 */
package handlers;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gartaza.faxlib.Api.ApiClient;
import com.gartaza.faxlib.Api.JobQueryRequest;
import com.gartaza.faxlib.Api.JobQueryResult;
import com.gartaza.faxlib.Api.PushCommand;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

import org.slf4j.Logger;

import java.util.ArrayList;
import java.util.List;

import commands.CommandHandler;
import fax.app.JobQueryResultSaver;
import fax.app.SessionManager;
import io.reactivex.functions.Consumer;
import model.Account;
import model.FaxJob;

/**
 * JOBS_UPDATED: asks the fax service for the status of every sent job that is not finished,
 * stores what changed and broadcasts update_faxjob with their ids.
 */
public class JobsUpdatedHandler implements CommandHandler {
    @Override
    public void handle(Context context, Logger log, PushCommand command) {
        List<String> jobIds = new ArrayList<>();
        for (FaxJob job : new Select().from(FaxJob.class).queryList()) {
            // A null completed counts as unfinished; a job without a server id has nothing to
            // query by.
            if (job.jobId != null && !Boolean.TRUE.equals(job.completed)) {
                jobIds.add(job.jobId);
            }
        }
        sync(context, log, jobIds);
    }

    /**
     * Queries the given server job ids, stores their statuses and broadcasts update_faxjob.
     */
    static void sync(final Context context, final Logger log, List<String> jobIds) {
        Account account = SessionManager.getAccount();
        // Without an account there is no user id for the request, and an empty list is not sent at
        // all.
        if (account == null || jobIds.isEmpty()) {
            return;
        }
        JobQueryRequest request = new JobQueryRequest();
        request.userId = account.getUserId();
        request.jobIds.addAll(jobIds);
        ApiClient.queryFaxJobs(context, request).subscribe(new Consumer<JobQueryResult>() {
            @Override
            public void accept(final JobQueryResult result) {
                // Runs when the service answers. The broadcast waits for the save, so receivers
                // read the new statuses from the database.
                JobQueryResultSaver.saveJobQueryResult(result, new Transaction.Success() {
                    @Override
                    public void onSuccess(Transaction transaction) {
                        Intent intent = new Intent("com.gartaza.extrafax.update_faxjob");
                        // The ids are the keys of the service's answer, which may differ from the
                        // ones asked for.
                        intent.putStringArrayListExtra("ids", new ArrayList<>(result.jobs.keySet()));
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }, new Transaction.Error() {
                    @Override
                    public void onError(Transaction transaction, Throwable error) {
                        // A failed save sends no broadcast.
                        log.error("saving job statuses failed: " + error.getMessage());
                    }
                });
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) {
                log.error("job query failed: " + error.getMessage());
            }
        });
    }
}
