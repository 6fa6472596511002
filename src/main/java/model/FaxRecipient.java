/*
 * A DBFlow row for one recipient of a job, linked by the job's id and carrying the server's
 * per-number result. Equality looks only at number and name, so collections treat the same contact
 * as one entry.
 */
package model;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;
import java.util.Objects;
import java.util.UUID;

import core.AppDatabase;

/**
 * One fax number of a job, with the server's result for it once the job is sent.
 */
@Table(database = AppDatabase.class)
public class FaxRecipient extends BaseModel {
    @PrimaryKey
    public String id = UUID.randomUUID().toString();
    /** The id of the job it belongs to. */
    @Column
    public String faxJobId;
    @Column
    public String name = "";
    @Column
    public String faxNumber;
    @Column
    public String countryCode;
    /** The server's status, e.g. "SENT". */
    @Column
    public String statusCode;
    @Column
    public boolean completed;
    @Column
    public Date completedDate;
    @Column
    public int sentPages;
    /** Attempts made. */
    @Column
    public int count;
    /** The receiving machine's id. */
    @Column
    public String csid;
    /** The server's failure reason code. */
    @Column
    public String reasonCode;

    public void setFaxJob(FaxJob faxJob) {
        // Copies only the job's id, so the job must already have one.
        faxJobId = faxJob.id;
    }

    /** The status as the server gave it. */
    public String getStatusText() {
        return statusCode;
    }

    /** The same number under the same name. */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof FaxRecipient)) {
            return false;
        }
        FaxRecipient recipient = (FaxRecipient) other;
        // id, job, country code and results are ignored, so recipients of different jobs with the
        // same number and name are equal.
        return Objects.equals(faxNumber, recipient.faxNumber) && Objects.equals(name, recipient.name);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, which keeps HashSet and HashMap lookups
        // consistent with it.
        return Objects.hash(faxNumber, name);
    }
}
