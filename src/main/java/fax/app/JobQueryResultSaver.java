package fax.app;

import com.gartaza.faxlib.Api.JobQueryResult;
import com.gartaza.faxlib.Api.JobStatus;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.FaxDatabase;
import ee.g_2;
import fe.d_2;
import model.FaxJob;
import model.FaxJob_Table;
import xd.n_2;

public class JobQueryResultSaver {
  final static xi.d_2 logger = xi.f_2.k(FaxJobUpdater.class);
  static final ya.e_2 csvWriter = new ya.e_2();

  /**
   * Applies each returned status to its matching FaxJob inside one database transaction. Only
   * records that applyStatus reports as changed are saved.
   */
  public static void saveJobQueryResult(
      final JobQueryResult jobQueryResult,
      fe.g_2.e_2 onSuccess,
      final fe.g_2.d_2 onError){
    logger.c("get job query task result: {}", "ok");
    logger.c("jobQueryResult: {}", csvWriter.u(jobQueryResult));

    final com.raizlabs.android.dbflow.config.b_2 database = FlowManager.d(FaxDatabase.class);
    final AtomicInteger updated = new AtomicInteger();

    database.c(new d_2() {
      @Override
      public void a(g_2 wrapper) {
        for (Map.Entry<String, JobStatus> entry : jobQueryResult.jobs.entrySet()) {
          FaxJob fax = new n_2().a(FaxJob.class).l(FaxJob_Table.jobId.c(entry.getKey())).g(wrapper);
          // Jobs with no local record are ignored, and completed ones are never modified again.
          if (fax == null) continue;
          if (fax.completed) continue;

          if (FaxJobUpdater.applyStatus(fax, entry.getValue())) {
            logger.b("update job record!");
            fax.p(wrapper);
            updated.incrementAndGet();
          }
        }
      }
    })
        .d(onSuccess)
        .c(onError)
        .b()
        .a();
  }
}
