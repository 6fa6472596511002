/*
 * Written with Gson when a backup is made and read back by listBackups; timestamp also names the
 * backup files.
 */
package app.list;

/**
 * What the restore list shows of a backup; kept as JSON in the backup's meta file on Drive.
 */
public class FileMeta {
    public String phoneNumber;
    public String title;
    public String detail;
    public String subDetail;
    /** When the backup was made, in milliseconds. */
    public long timestamp;
}
