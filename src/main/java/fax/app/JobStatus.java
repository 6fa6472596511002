/*
 * Each constant carries the string resource of its label, which getTextId hands to ListItem users
 * and JobStatusHelper.getStatusText resolves.
 */
package fax.app;

import com.gartaza.fax886.R;

/**
 * A fax job's status as the app shows it (JobStatusHelper.getStatus): the server's job statuses,
 * Draft before submission, SubmitError when the service refused it, and for the job list OK or
 * Error once a completed job reached every recipient or not (StatusResolver).
 */
public enum JobStatus implements ListItem {
    /**
     * JobStatusHelper.getStatus matches these names case-insensitively against FaxJob.status, so
     * renaming Cancelled, Scheduling or Processing changes how stored jobs are read.
     */
    Draft(R.string.job_status_draft),
    Scheduling(R.string.job_status_scheduling),
    Queueing(R.string.job_status_queueing),
    Processing(R.string.job_status_processing),
    Completed(R.string.job_status_completed),
    Cancelled(R.string.job_status_cancelled),
    SubmitError(R.string.job_status_submit_error),
    OK(R.string.job_status_ok),
    Error(R.string.job_status_error);

    final int textId;

    JobStatus(int textId) {
        this.textId = textId;
    }

    @Override
    public int getTextId() {
        return textId;
    }
}
