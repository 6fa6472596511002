/*
 * Thin forwarders to JobStatusHelper. countFailed is getErrorCount, and countBusy and
 * countNoAnswer count finished recipients whose reasonCode equals "BUSY" or "NO_ANSWER" exactly.
 */
package fax.app;

import model.FaxJob;

/**
 * JobStatusHelper under the names the transmission report (FaxHtml) uses.
 */
public class JobStats {

    public static JobStatus getStatus(FaxJob job) {
        return JobStatusHelper.getStatus(job);
    }

    public static String getStatusText(JobStatus status) {
        return JobStatusHelper.getStatusText(status);
    }

    public static int countFailed(FaxJob job) {
        return JobStatusHelper.getErrorCount(job);
    }

    public static int countBusy(FaxJob job) {
        return JobStatusHelper.countReason(job, "BUSY");
    }

    public static int countNoAnswer(FaxJob job) {
        return JobStatusHelper.countReason(job, "NO_ANSWER");
    }
}
