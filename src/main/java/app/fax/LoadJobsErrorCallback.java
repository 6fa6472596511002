/*
 * Forwards a failed save of the job query result to the LoadJobsSource emitter, which ends that
 * Observable with the error.
 */
package app.fax;

import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

class LoadJobsErrorCallback implements Transaction.Error {
    final LoadJobsResultConsumer consumer;

    LoadJobsErrorCallback(LoadJobsResultConsumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public void onError(Transaction transaction, Throwable throwable)
    {
        consumer.emitter.onError(throwable);
        // The emitter has already terminated at this point, so RxJava ignores this onComplete.
        consumer.emitter.onComplete();
    }
}
