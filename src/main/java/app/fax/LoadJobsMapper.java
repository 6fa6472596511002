package app.fax;

import android.content.Context;

/**
 * Turns each load result into a source that syncs unfinished jobs first and then passes the same
 * result on.
 */
class LoadJobsMapper implements te.e_2<LoadResult, ne.f_2<LoadResult>> {
    final FaxListFragment fragment;
    final Context context;

    LoadJobsMapper(FaxListFragment frag, Context ctx) {
        this.fragment = frag;
        this.context = ctx;
    }

    @Override
    public ne.f_2<LoadResult> apply(LoadResult loadResult) {
        ne.c_2<LoadResult> fx = ne.c_2.j(new LoadJobsSource(this, loadResult));
        return fx;
    }
}
