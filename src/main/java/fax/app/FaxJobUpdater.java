/*
 * Merges a status fetched from the fax service into the stored job and its recipients, in memory
 * only. applyStatus walks the remote recipients. It matches each one to a stored recipient by
 * normalized fax number through findRecipient and copies its result with applyRecipient. Along the
 * way it folds the remote statuses into the job's sent and delivered flags. Every step compares
 * old and new values before overwriting them and ORs the results into one flag, so the caller can
 * tell whether the job needs saving.
 */
package fax.app;

import com.gartaza.faxlib.Api.JobStatus;

import java.util.Date;
import java.util.Objects;

import model.FaxJob;
import model.FaxRecipient;

/**
 * Puts the service's status of a job on the stored job and its recipients.
 */
public class FaxJobUpdater {

    /**
     * Takes the job's status, completion, dates and pages, and each recipient's result (matched
     * by fax number). Returns whether anything changed; nothing is saved here.
     */
    public static boolean applyStatus(FaxJob job, JobStatus status) {
        boolean changed = false;
        Date completedDate = DateFormatter.parse(status.completedAt);
        Date cancelledDate = DateFormatter.parse(status.cancelledAt);
        // delivered starts true only for a completed job with at least one remote recipient, and
        // the loop clears it as soon as one recipient is not SENT. Example: a completed job with
        // [SENT, BUSY] gives delivered false but sent true.
        boolean delivered = status.completed && status.recipients != null && !status.recipients.isEmpty();
        // sent: the fax went out, to at least one recipient
        boolean sent = false;
        if (status.recipients != null) {
            for (JobStatus.Recipient remote : status.recipients) {
                delivered &= JobStatusHelper.SENT.equals(remote.status);
                sent |= status.completed && JobStatusHelper.SENT.equals(remote.status);
                // Remote recipients with no stored match still count toward sent and delivered;
                // only their own fields are skipped.
                FaxRecipient recipient = findRecipient(job, remote.number);
                if (recipient != null) {
                    changed |= applyRecipient(recipient, remote);
                }
            }
        }
        // This comparison must run before the assignments below, which would make every field
        // equal. A pages value of 0 or less never counts as a change and keeps the stored page
        // count.
        changed |= !Objects.equals(job.jobId, status.jobId) || !Objects.equals(job.status, status.status)
                || !Objects.equals(job.completed, status.completed) || !Objects.equals(job.completedDate, completedDate)
                || !Objects.equals(job.cancelledDate, cancelledDate) || !Objects.equals(job.sent, sent)
                || !Objects.equals(job.delivered, delivered) || (status.pages > 0 && job.totalPages != status.pages);
        job.jobId = status.jobId;
        job.status = status.status;
        job.completed = status.completed;
        job.completedDate = completedDate;
        job.cancelledDate = cancelledDate;
        job.sent = sent;
        job.sentAt = completedDate;
        job.delivered = delivered;
        job.deliveredDate = delivered ? completedDate : null;
        if (status.pages > 0) {
            job.totalPages = status.pages;
        }
        return changed;
    }

    static boolean applyRecipient(FaxRecipient recipient, JobStatus.Recipient remote) {
        Date completedDate = DateFormatter.parse(remote.finishedAt);
        // Like applyStatus, it compares every field before overwriting it and reports whether any
        // of them differed.
        boolean changed = !Objects.equals(recipient.statusCode, remote.status) || recipient.completed != remote.finished
                || !Objects.equals(recipient.completedDate, completedDate) || recipient.count != remote.count
                || recipient.sentPages != remote.sentPages || !Objects.equals(recipient.csid, remote.csid)
                || !Objects.equals(recipient.reasonCode, remote.reason);
        recipient.statusCode = remote.status;
        recipient.completed = remote.finished;
        recipient.completedDate = completedDate;
        recipient.count = remote.count;
        recipient.sentPages = remote.sentPages;
        recipient.csid = remote.csid;
        recipient.reasonCode = remote.reason;
        return changed;
    }

    /** The job's recipient with this number, separators aside; null when there is none. */
    static FaxRecipient findRecipient(FaxJob job, String number) {
        String wanted = PhoneNormalizer.normalize(number);
        // The first stored recipient that matches wins, so a duplicated number only ever updates
        // the first one.
        for (FaxRecipient recipient : job.getRecipients()) {
            if (PhoneNormalizer.normalize(recipient.faxNumber).equals(wanted)) {
                return recipient;
            }
        }
        return null;
    }
}
