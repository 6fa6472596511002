package app.fax;

import com.gartaza.faxlib.Api.JobQueryResult;

/**
 * Saves the queried statuses. The callbacks finish the emitter that was waiting on the query.
 */
class LoadJobsResultConsumer implements te.d_2<JobQueryResult> {
    final LoadJobsSource source;
    final ne.d_2<LoadResult> emitter;

    LoadJobsResultConsumer(LoadJobsSource src, ne.d_2<LoadResult> em) {
        this.source = src;
        this.emitter = em;
    }

    @Override
    public void accept(JobQueryResult queryResult) {
        source.mapper.fragment.runSync(queryResult, new LoadJobsSuccessCallback(this), new LoadJobsErrorCallback(this));
    }
}
