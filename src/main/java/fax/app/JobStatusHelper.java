/*
 * getStatus maps a stored FaxJob to a JobStatus through a fixed order of checks. The counters walk
 * the job's recipients and tell them apart by statusCode, completed and reasonCode. Nothing is
 * asked of the service.
 */
package fax.app;

import model.FaxJob;
import model.FaxRecipient;

/**
 * A job's status and its recipients' counts, from the job as stored.
 */
public class JobStatusHelper {
    /** FaxJob.status while the job is a local draft, and after the service refused it. */
    public static final String DRAFT = "Draft";
    public static final String SUBMIT_ERROR = "SubmitError";
    /** FaxRecipient.statusCode of a recipient that received the fax. */
    public static final String SENT = "SENT";

    public static JobStatus getStatus(FaxJob job) {
        // The order matters: a cancelled job that is also completed reads as Cancelled, and a
        // status matching no check, null included, reads as Queueing.
        if (DRAFT.equalsIgnoreCase(job.status)) {
            return JobStatus.Draft;
        }
        if (SUBMIT_ERROR.equalsIgnoreCase(job.status)) {
            return JobStatus.SubmitError;
        }
        if (job.cancelledDate != null || JobStatus.Cancelled.name().equalsIgnoreCase(job.status)) {
            return JobStatus.Cancelled;
        }
        if (Boolean.TRUE.equals(job.completed)) {
            return JobStatus.Completed;
        }
        if (JobStatus.Scheduling.name().equalsIgnoreCase(job.status)) {
            return JobStatus.Scheduling;
        }
        if (JobStatus.Processing.name().equalsIgnoreCase(job.status)) {
            return JobStatus.Processing;
        }
        return JobStatus.Queueing;
    }

    public static String getStatusText(ListItem status) {
        // Looks the text up through ApiManager.getInstance().
        return ApiManager.getInstance().getString(status.getTextId());
    }

    /** Recipients that have not received the fax: still waiting, or failed. */
    public static int getPendingCount(FaxJob job) {
        // Example: three recipients with one SENT give 2, failed recipients included.
        return job.getRecipients().size() - getSentCount(job);
    }

    public static int getSentCount(FaxJob job) {
        int count = 0;
        for (FaxRecipient recipient : job.getRecipients()) {
            if (SENT.equals(recipient.statusCode)) {
                count++;
            }
        }
        return count;
    }

    /** Recipients the service finished with without sending the fax (busy, no answer, failed, cancelled). */
    public static int getErrorCount(FaxJob job) {
        int count = 0;
        for (FaxRecipient recipient : job.getRecipients()) {
            // A recipient still in progress is not counted, whatever its status code.
            if (recipient.completed && !SENT.equals(recipient.statusCode)) {
                count++;
            }
        }
        return count;
    }

    /** Finished recipients whose line gave the reason (BUSY, NO_ANSWER). */
    static int countReason(FaxJob job, String reason) {
        int count = 0;
        for (FaxRecipient recipient : job.getRecipients()) {
            // reason is compared case-sensitively and must not be null; a null reasonCode never
            // matches.
            if (recipient.completed && reason.equals(recipient.reasonCode)) {
                count++;
            }
        }
        return count;
    }
}
