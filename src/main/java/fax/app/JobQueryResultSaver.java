/*
 * Writes the job statuses from a server job query into the local FaxJob table inside one
 * asynchronous database transaction. Each job id in the result is looked up. Unknown and completed
 * jobs are skipped, FaxJobUpdater.applyStatus updates the rest, and a record is saved only when
 * that call reports a change. save is a plain alias for saveJobQueryResult.
 */
package fax.app;

import com.gartaza.faxlib.Api.JobQueryResult;
import com.gartaza.faxlib.Api.JobStatus;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import core.AppDatabase;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;
import model.FaxJob;
import model.FaxJob_Table;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.google.gson.Gson;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobQueryResultSaver {
  final static Logger logger = LoggerFactory.getLogger(FaxJobUpdater.class);
  static final Gson gson = new Gson();

  public static void saveJobQueryResult(
      final JobQueryResult jobQueryResult,
      Transaction.Success onSuccess,
      final Transaction.Error onError){
    logger.debug("get job query task result: {}", "ok");
    logger.debug("jobQueryResult: {}", gson.toJson(jobQueryResult));

    final DatabaseDefinition database = FlowManager.getDatabase(AppDatabase.class);
    final AtomicInteger updated = new AtomicInteger();

    // Runs off the calling thread. onSuccess or onError is called once, after the whole loop
    // commits or fails, not once per job.
    database.beginTransactionAsync(new ITransaction() {
      @Override
      public void execute(DatabaseWrapper wrapper) {
        for (Map.Entry<String, JobStatus> entry : jobQueryResult.jobs.entrySet()) {
          FaxJob fax = new Select().from(FaxJob.class).where(FaxJob_Table.jobId.eq(entry.getKey())).querySingle(wrapper);
          if (fax == null) continue;
          // Completed jobs are left untouched; Boolean.TRUE.equals treats a null completed flag as
          // not completed.
          if (Boolean.TRUE.equals(fax.completed)) continue;

          // Only jobs whose status actually changed, as applyStatus reports, are written back.
          if (FaxJobUpdater.applyStatus(fax, entry.getValue())) {
            logger.debug("update job record!");
            fax.save(wrapper);
            updated.incrementAndGet();
          }
        }
      }
    })
        .success(onSuccess)
        .error(onError)
        .build()
        .execute();
  }

  public static void save(JobQueryResult jobQueryResult, Transaction.Success onSuccess, Transaction.Error onError) {
    saveJobQueryResult(jobQueryResult, onSuccess, onError);
  }
}
