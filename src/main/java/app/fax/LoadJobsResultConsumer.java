/*
 * Receives the job query result from the server and saves it through the fragment's runSync. The
 * success and error callbacks it creates read the emitter from here to finish the LoadJobsSource
 * Observable.
 */
package app.fax;

import com.gartaza.faxlib.Api.JobQueryResult;
import io.reactivex.ObservableEmitter;
import io.reactivex.functions.Consumer;

class LoadJobsResultConsumer implements Consumer<JobQueryResult> {
    final LoadJobsSource source;
    final ObservableEmitter<LoadResult> emitter;

    LoadJobsResultConsumer(LoadJobsSource source, ObservableEmitter<LoadResult> emitter) {
        this.source = source;
        this.emitter = emitter;
    }

    @Override
    public void accept(JobQueryResult queryResult) {
        source.mapper.fragment.runSync(queryResult, new LoadJobsSuccessCallback(this), new LoadJobsErrorCallback(this));
    }
}
