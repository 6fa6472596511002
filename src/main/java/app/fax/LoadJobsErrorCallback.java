package app.fax;

/**
 * A save failure is forwarded to the emitter's onError instead of being dropped.
 */
class LoadJobsErrorCallback implements fe.g_2.d_2 {
    final LoadJobsResultConsumer consumer;

    LoadJobsErrorCallback(LoadJobsResultConsumer cc) {
        this.consumer = cc;
    }

    @Override
    public void a(fe.g_2 transaction, Throwable throwable)
    {
        consumer.emitter.onError(throwable);
        consumer.emitter.b();
    }
}
