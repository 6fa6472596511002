/*
 * Runs after the job query result is saved: it refills the fragment's faxJobs from FaxRepository,
 * notifies the adapter, then emits the original LoadResult and completes so that FullLoadCallback
 * receives it.
 */
package app.fax;

import com.gartaza.faxlib.FaxRepository;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

class LoadJobsSuccessCallback implements Transaction.Success {
    final LoadJobsResultConsumer consumer;
    LoadJobsSuccessCallback(LoadJobsResultConsumer consumer) {
        this.consumer = consumer;
    }
    @Override
    public void onSuccess(Transaction transaction) {
        consumer.source.mapper.fragment.faxJobs.clear();
        consumer.source.mapper.fragment.faxJobs.addAll(FaxRepository.getAll());
        consumer.source.mapper.fragment.faxJobAdapter.notifyDataSetChanged();
        consumer.emitter.onNext(consumer.source.loadResult);
        consumer.emitter.onComplete();
    }
}
