/*
 * Body of the Observable created for each load: it collects the jobs that need syncing, queries
 * the server for them, and emits the original LoadResult once the sync has ended.
 */
package app.fax;

import com.gartaza.faxlib.Api.ApiClient;
import com.gartaza.faxlib.Api.JobQueryRequest;

import fax.app.SessionManager;
import model.Account;
import model.FaxJob;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class LoadJobsSource implements ObservableOnSubscribe<LoadResult> {
    final LoadResult loadResult;
    final LoadJobsMapper mapper;

    LoadJobsSource(LoadJobsMapper mapper, LoadResult result) {
        this.mapper = mapper;
        loadResult = result;

    }

    @Override
    public void subscribe(ObservableEmitter<LoadResult> emitter) {
        Account account = SessionManager.getAccount();
        JobQueryRequest syncRequest = new JobQueryRequest();
        syncRequest.userId = account.getUserId();
        // A job is queried when it is not archived, has a non-empty jobId, is not a draft, and has
        // a completed flag that is null or false. Example: a sent job with completed false and
        // jobId "b" is added, while completed jobs, drafts and archived jobs are not.
        for (FaxJob faxJob: mapper.fragment.faxJobs) {

            if (faxJob.archived) {
                continue;
            }

            if (faxJob.completed == null && faxJob.jobId != null && !faxJob.jobId.isEmpty() && !"Draft".equalsIgnoreCase(faxJob.status)){
                syncRequest.jobIds.add((faxJob.jobId));
                continue;
            }

            if (Boolean.FALSE.equals(faxJob.completed) && faxJob.jobId != null && !faxJob.jobId.isEmpty() && !"Draft".equalsIgnoreCase(faxJob.status)) {
                syncRequest.jobIds.add((faxJob.jobId));
            }
        }

        // With nothing to sync, the LoadResult passes straight through.
        if (syncRequest.jobIds.size() == 0) {
            emitter.onNext(loadResult);
            emitter.onComplete();
            return;
        }

        // Setting the query's disposable on the emitter cancels the request when the chain is
        // disposed; tryOnError skips the error if the chain has already been disposed.
        emitter.setDisposable(ApiClient.queryFaxJobs(mapper.context, syncRequest).subscribe(new LoadJobsResultConsumer(this, emitter), emitter::tryOnError));
    }
}
