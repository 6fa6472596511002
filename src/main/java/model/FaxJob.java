package model;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.sql.language.OrderBy;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import core.AppDatabase;

/**
 * A fax job: a local draft until it is sent, then the server's job with its status. Its
 * attachments and recipients are loaded on first use and saved or deleted with the job.
 */
@Table(database = AppDatabase.class)
public class FaxJob extends BaseModel {
    static final Property<String> attachmentJob = new Property<>(Attachment.class, "faxJobId");
    static final Property<Long> attachmentOrder = new Property<>(Attachment.class, "order");
    static final Property<String> recipientJob = new Property<>(FaxRecipient.class, "faxJobId");

    @PrimaryKey
    public String id = UUID.randomUUID().toString();
    /** The server's id of the job once it is submitted. */
    @Column
    public String jobId;
    /** "Draft" until the job is submitted, then the server's status. */
    @Column
    public String status;
    @Column
    public boolean archived;
    /** Null until the server reports the job as finished or not. */
    @Column
    public Boolean completed;
    @Column
    public boolean remote;
    @Column
    public boolean queued;
    /** False until the job is sent; the job details read it unboxed. */
    @Column
    public Boolean sent = false;
    @Column
    public Boolean delivered;
    /** Without a cover page: only the attachments are sent. */
    @Column
    public boolean attachmentOnly;
    @Column
    public String coverPageId;
    @Column
    public String from = "";
    @Column
    public String subject = "";
    /** The cover page's message. */
    @Column
    public String remarks = "";
    @Column
    public String comment;
    @Column
    public String reference;
    @Column
    public String fileName;
    @Column
    public String pdfName;
    @Column
    public String errorMessage;
    /** Pages of the attachments, plus one for the cover page. */
    @Column
    public int totalPages;
    @Column
    public Boolean scheduleEnabled;
    @Column
    public Date scheduleDate;
    @Column
    public boolean keepRawReasons;
    @Column
    public Date createdDate;
    @Column
    public Date queuedDate;
    @Column
    public Date sentAt;
    @Column
    public Date deliveredDate;
    @Column
    public Date completedDate;
    @Column
    public Date cancelledDate;

    List<Attachment> attachments;
    List<FaxRecipient> recipients;

    /** In the order the user gave them. */
    public List<Attachment> getAttachments() {
        if (attachments == null) {
            attachments = new Select().from(Attachment.class).where(attachmentJob.eq(id))
                    .orderBy(OrderBy.fromProperty(attachmentOrder)).queryList();
        }
        return attachments;
    }

    /** getAttachments under the name the reorder screen uses. */
    public List<Attachment> getItems() {
        return getAttachments();
    }

    public List<FaxRecipient> getRecipients() {
        if (recipients == null) {
            recipients = new Select().from(FaxRecipient.class).where(recipientJob.eq(id)).queryList();
        }
        return recipients;
    }

    /** Also saves the attachments and recipients loaded or added so far. */
    @Override
    public boolean save(DatabaseWrapper wrapper) {
        boolean saved = super.save(wrapper);
        if (attachments != null) {
            for (Attachment attachment : attachments) {
                attachment.save(wrapper);
            }
        }
        if (recipients != null) {
            for (FaxRecipient recipient : recipients) {
                recipient.save(wrapper);
            }
        }
        return saved;
    }

    /** Also deletes the job's attachment and recipient rows. */
    @Override
    public boolean delete(DatabaseWrapper wrapper) {
        for (Attachment attachment : getAttachments()) {
            attachment.delete(wrapper);
        }
        for (FaxRecipient recipient : getRecipients()) {
            recipient.delete(wrapper);
        }
        return super.delete(wrapper);
    }

    /** getAttachments under the name the job list and details use. */
    public List<Attachment> documents() {
        return getAttachments();
    }

    public List<Attachment> getDocuments() {
        return getAttachments();
    }

    /** getRecipients under the name the job list uses. */
    public List<FaxRecipient> recipients() {
        return getRecipients();
    }
}
