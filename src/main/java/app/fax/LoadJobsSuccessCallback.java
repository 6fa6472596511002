package app.fax;

import com.gartaza.faxlib.FaxRepository;

/**
 * After the save, refills the shared list in place, redraws it, then passes the original load
 * result on unchanged.
 */
class LoadJobsSuccessCallback implements fe.g_2.e_2 {
    final LoadJobsResultConsumer consumer;
    LoadJobsSuccessCallback(LoadJobsResultConsumer customer) {
        this.consumer = customer;
    }
    @Override
    public void a(fe.g_2 transaction) {
        consumer.source.mapper.fragment.faxJobs.clear();
        consumer.source.mapper.fragment.faxJobs.addAll(FaxRepository.getAll());
        consumer.source.mapper.fragment.faxJobAdapter.notifyDataSetChanged();
        consumer.emitter.a(consumer.source.loadResult);
        consumer.emitter.b();
    }
}
