/*
 * Plain field holder that DriveHelper.listBackups fills and FileEntry parcels as JSON.
 */
package app.list;

/**
 * Where a backup is on Google Drive: the fax account it was made of (ownerId), its name, and the
 * ids of its data and meta files.
 */
public class FileInfo {
    public String ownerId;
    public String name;
    public String dataFileId;
    public String metaFileId;
}
