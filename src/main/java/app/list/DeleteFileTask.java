/*
 * Wraps one Drive delete request in a Callable so that an executor can run it. call blocks until
 * the request ends and throws its exception on failure.
 */
package app.list;

import java.util.concurrent.Callable;

/**
 * Deletes one file on Drive; run it on DriveHelper.executor.
 */
public class DeleteFileTask implements Callable<Void> {
    final DriveHelper driveHelper;
    final String fileId;

    public DeleteFileTask(DriveHelper driveHelper, String fileId) {
        this.driveHelper = driveHelper;
        this.fileId = fileId;
    }

    @Override
    public Void call() throws Exception {
        driveHelper.drive.files().delete(fileId).execute();
        return null;
    }
}
