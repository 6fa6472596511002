/*
 * Maps a job's stored status to the one its icon shows, splitting Completed into OK and Error;
 * every other status passes through.
 */
package fax.app;

import model.FaxJob;

/**
 * A job's status for its icon in the job list: a completed job is OK when every recipient received
 * the fax, Error otherwise.
 */
public class StatusResolver {

    public static JobStatus resolve(FaxJob job) {
        JobStatus status = JobStatusHelper.getStatus(job);
        if (status == JobStatus.Completed) {
            // A single failed recipient is enough for Error.
            return JobStatusHelper.getErrorCount(job) > 0 ? JobStatus.Error : JobStatus.OK;
        }
        return status;
    }
}
