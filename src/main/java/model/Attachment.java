/*
 * A DBFlow row for one document of a job. It is searchable by title and gives list adapters a
 * numeric item id derived from its string key.
 */
package model;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.UUID;

import app.fax.ui.IdentifiedItem;
import app.fax.ui.Searchable;
import core.AppDatabase;

/**
 * A document of a fax job (a PDF); its files are named after its id.
 */
@Table(database = AppDatabase.class)
public class Attachment extends BaseModel implements Searchable, IdentifiedItem {
    /**
     * Each new object gets a fresh random UUID. Rows loaded from the table carry their stored id.
     */
    @PrimaryKey
    public String id = UUID.randomUUID().toString();
    /** The id of the job it belongs to. */
    @Column
    public String faxJobId;
    @Column
    public String title;
    @Column
    public long pageCount;
    /** File hash; with size it tells a file already attached. */
    @Column
    public String hash;
    /** Bytes. */
    @Column
    public long size;
    @Column
    public boolean blackAndWhite;
    /** Position in the job's list, ascending. */
    @Column
    public long order;

    public void setFaxJob(FaxJob faxJob) {
        faxJobId = faxJob.id;
    }

    /** Its PDF is stored (FileUtils.getAttachmentFile). */
    public boolean isAvailable() {
        // Needs FlowManager to be initialised, since the file is found through its context.
        return fax.app.FileUtils.getAttachmentFile(FlowManager.getContext(), this).exists();
    }

    @Override
    public boolean matches(String criteria) {
        // Both sides are lowercased in the default locale, so a title "Invoice" matches "INV". A
        // null title never matches.
        return title != null && title.toLowerCase().contains(criteria.toLowerCase());
    }

    /** Stable per attachment: derived from its UUID. */
    @Override
    public long getItemId() {
        UUID uuid = UUID.fromString(id);
        // XOR folds the 128-bit UUID into 64 bits, so two ids can rarely collide. An id that is
        // not UUID text makes fromString throw IllegalArgumentException.
        return uuid.getMostSignificantBits() ^ uuid.getLeastSignificantBits();
    }
}
