/*
 * Carries a fax job's state as Gson fills it from the service's JSON, matching keys to these field
 * names. FaxRepository.submitFaxJob gets one back from a submission and hands it to
 * FaxJobUpdater.applyStatus, which applies it to the stored job; each Recipient reports one
 * number's own outcome.
 */
package com.gartaza.faxlib.Api;

import java.util.List;

/**
 * A fax job as the service reports it. status is one of Scheduling, Queueing, Processing,
 * Completed, Cancelled; dates are UTC "yyyy-MM-dd'T'HH:mm:ss'Z'" texts.
 */
public class JobStatus {
    public String jobId;
    public String status;
    public boolean completed;
    public String completedAt;
    public String cancelledAt;
    public int pages;
    public List<Recipient> recipients;

    /**
     * One recipient of the job. status is PENDING, SENDING, SENT, BUSY, NO_ANSWER, FAILED or
     * CANCELLED; reason names why a finished recipient was not sent, csid is the answering
     * machine's id.
     */
    public static class Recipient {
        public String id;
        public String number;
        public String name;
        public String status;
        public boolean finished;
        public String finishedAt;
        public int count;
        public int sentPages;
        public String csid;
        public String reason;
    }
}
