/*
 * flatMap step of reloadData: for each LoadResult it returns a new Observable built from
 * LoadJobsSource, which syncs unfinished jobs and then re-emits the same LoadResult. It carries
 * the fragment and context that the source and its callbacks reach.
 */
package app.fax;

import android.content.Context;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class LoadJobsMapper implements Function<LoadResult, ObservableSource<LoadResult>> {
    final FaxListFragment fragment;
    final Context context;

    LoadJobsMapper(FaxListFragment frag, Context ctx) {
        this.fragment = frag;
        this.context = ctx;
    }

    @Override
    public ObservableSource<LoadResult> apply(LoadResult loadResult) {
        return Observable.create(new LoadJobsSource(this, loadResult));
    }
}
