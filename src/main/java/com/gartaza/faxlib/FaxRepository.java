/*
 * Static helpers over the DBFlow job table and the attachment files that FileUtils locates, with
 * writes going through ApiManager.database transactions. submitFaxJob builds a SubmitFaxRequest
 * from a stored job, blocks on ApiClient's calls, records the outcome on the job, saves it and
 * then broadcasts it locally. Deleting a job and deleting its files are separate calls, so a
 * caller that wants both must make both.
 */
package com.gartaza.faxlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gartaza.fax886.R;
import com.gartaza.faxlib.Api.ApiClient;
import com.gartaza.faxlib.Api.JobStatus;
import com.gartaza.faxlib.Api.Record;
import com.gartaza.faxlib.Api.SubmitFaxRequest;
import com.raizlabs.android.dbflow.sql.language.OrderBy;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import fax.app.ApiManager;
import fax.app.FaxJobUpdater;
import fax.app.FileUtils;
import fax.app.JobStatusHelper;
import fax.app.SessionManager;
import model.Account;
import model.Attachment;
import model.FaxJob;
import model.FaxJobTable;
import model.FaxJob_Table;
import model.FaxRecipient;

/**
 * The stored fax jobs: listing, lookup, deletion with their files, and sending a job to the fax
 * service. A sent job is announced to the job list with the broadcast added_faxjob (extra "id").
 */
public class FaxRepository {
    /**
     * Receivers register for this exact action on LocalBroadcastManager; the extra id carries the
     * local FaxJob id.
     */
    public static final String ACTION_ADDED_FAXJOB = "com.gartaza.extrafax.added_faxjob";

    /** What the compose screen does after a choice of showAddOptions. */
    public interface AddOptionsListener {
        /** The job changed: redraw it. */
        void onChanged();

        /** The user wants to buy credits. */
        void onOpenInApp();
    }

    /** Every stored job, newest first; a list the caller may change. */
    public static List<FaxJob> getAll() {
        // Sorted by createdDate descending, so the first element is the most recent job.
        return new Select().from(FaxJob.class)
                .orderBy(OrderBy.fromProperty(FaxJobTable.createdDate).descending()).queryList();
    }

    /** The job of this id, or of this server job id; null when there is none. */
    public static FaxJob findById(String id) {
        // The local id is tried first; only when it finds nothing is the same text tried as the
        // server's jobId, so callers may pass either kind.
        FaxJob job = new Select().from(FaxJob.class).where(FaxJobTable.ID.eq(id)).querySingle();
        return job != null ? job : new Select().from(FaxJob.class).where(FaxJob_Table.jobId.eq(id)).querySingle();
    }

    /** Deletes the job with its attachment and recipient rows; its files stay (deleteFiles). */
    public static void delete(final FaxJob job) {
        ApiManager.database.executeTransaction(new ITransaction() {
            @Override
            public void execute(DatabaseWrapper wrapper) {
                job.delete(wrapper);
            }
        });
    }

    /** Deletes the files of every attachment of the job: PDF, thumbnail and scanned pages. */
    public static void deleteFiles(Context context, FaxJob job) {
        for (Attachment attachment : job.getAttachments()) {
            deleteAttachmentFile(context, attachment);
            FileUtils.removeAttachment(context, job.id, attachment.id);
        }
    }

    /** The attachment's PDF and thumbnail. */
    public static void deleteAttachmentFile(Context context, Attachment attachment) {
        // File.delete returns false for a missing file instead of throwing, so deleting twice does
        // no harm.
        FileUtils.getAttachmentFile(context, attachment).delete();
        FileUtils.getThumbnailFile(context, attachment).delete();
    }

    /** Removes the files of a draft that is being discarded. */
    public static void discardAttachments(Context context, FaxJob job) {
        deleteFiles(context, job);
    }

    /** The recipients' names (their numbers where they have none), cut to maxLength characters. */
    public static String summarize(List<FaxRecipient> recipients, int maxLength) {
        StringBuilder text = new StringBuilder();
        for (FaxRecipient recipient : recipients) {
            if (text.length() > 0) {
                text.append(", ");
            }
            // A null or empty name falls back to the fax number.
            text.append(recipient.name != null && !recipient.name.isEmpty() ? recipient.name : recipient.faxNumber);
        }
        // With maxLength 10 and recipients Alice and Bob Smith, the joined text "Alice, Bob Smith"
        // has 16 characters, so it becomes its first 9, "Alice, Bo", plus an ellipsis: 10 in all.
        return text.length() > maxLength ? text.substring(0, maxLength - 1) + "\u2026" : text.toString();
    }

    /**
     * Sends the job to the fax service and stores the outcome: on success the server's job id and
     * statuses (and the account's new quota), on refusal the status SubmitError with the service's
     * message. The cover page is the job's when it is among records, else the first record.
     * Blocks on the network: call it off the main thread.
     */
    public static void submitFaxJob(Context context, final FaxJob job, List<Record> records) {
        Account account = SessionManager.getAccount();
        try {
            SubmitFaxRequest request = new SubmitFaxRequest();
            request.token = account.getToken();
            // A job marked attachment-only goes without a cover page; otherwise coverPageId picks
            // one from records.
            request.coverPageId = job.attachmentOnly ? null : coverPageId(job, records);
            request.subject = job.subject;
            request.from = job.from;
            request.remarks = job.remarks;
            // scheduleEnabled is a Boolean that may be null, which counts as off; an enabled job
            // without a date is sent at once.
            if (Boolean.TRUE.equals(job.scheduleEnabled) && job.scheduleDate != null) {
                // A new formatter for each call, since SimpleDateFormat is not thread-safe; set to
                // UTC, a Date at 14:30 in a UTC+2 zone becomes ...T12:30:00Z.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                request.scheduledAt = format.format(job.scheduleDate);
            }
            for (FaxRecipient recipient : job.getRecipients()) {
                request.recipients.add(new SubmitFaxRequest.Recipient(recipient.faxNumber, recipient.name));
            }
            for (Attachment attachment : job.getAttachments()) {
                File file = FileUtils.getAttachmentFile(context, attachment);
                // Each attachment's whole PDF is read into memory and sent Base64-encoded; a
                // missing file throws IOException, which marks the job refused.
                request.documents.add(new SubmitFaxRequest.Document(attachment.title, Files.readAllBytes(file.toPath())));
            }
            // Waits for the first emitted JobStatus; any failure here skips every line below and
            // lands in a catch.
            JobStatus status = ApiClient.submitFaxJob(context, request).blockingFirst();
            // Reached only after the service accepted the job, so a refused job never gains queued
            // fields here.
            job.queued = true;
            job.queuedDate = new Date();
            job.errorMessage = null;
            FaxJobUpdater.applyStatus(job, status);
            // A second blocking call refreshes the session's quota once the job is accepted; a
            // failure here also ends in the catches below.
            SessionManager.updateQuota(ApiClient.fetchQuota(context, account.getUserId()).blockingFirst());
        } catch (RuntimeException e) {
            // blockingFirst hands a checked failure (the service's ApiException) on as the cause
            refused(job, e.getCause() != null ? e.getCause() : e);
        } catch (IOException e) {
            // A PDF read failure takes the same path as a refusal.
            refused(job, e);
        }
        // Saved whether the send succeeded or was refused, so the job always keeps its outcome;
        // the broadcast comes after the save, so a receiver that looks up the id finds the stored
        // row.
        ApiManager.database.executeTransaction(new ITransaction() {
            @Override
            public void execute(DatabaseWrapper wrapper) {
                job.save(wrapper);
            }
        });
        Intent intent = new Intent(ACTION_ADDED_FAXJOB);
        intent.putExtra("id", job.id);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Only status and errorMessage change; the message is the exception's own and may be null.
     */
    static void refused(FaxJob job, Throwable error) {
        job.status = JobStatusHelper.SUBMIT_ERROR;
        job.errorMessage = error.getMessage();
    }

    /**
     * Keeps the job's own cover page while records still offer it. With records A and B, a job on
     * B keeps B, a job on C gets A, and with no records the job's id passes through unchanged,
     * even when it is null.
     */
    static String coverPageId(FaxJob job, List<Record> records) {
        for (Record record : records) {
            if (record.id.equals(job.coverPageId)) {
                return record.id;
            }
        }
        return records.isEmpty() ? job.coverPageId : records.get(0).id;
    }

    /** Offers to switch the job's cover page on or off, or to buy credits. */
    public static void showAddOptions(final Activity activity, final FaxJob job, final AddOptionsListener listener) {
        // The first label names the switch a tap will make: the cover-page option when the job is
        // attachment-only, the no-cover-page option otherwise.
        String[] choices = {
                activity.getString(job.attachmentOnly ? R.string.add_option_cover_page : R.string.add_option_no_cover_page),
                activity.getString(R.string.add_option_buy_credits)};
        new AlertDialog.Builder(activity).setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is the cover-page toggle and 1 the purchase; the toggle is saved before
                // the listener redraws.
                if (which == 0) {
                    job.attachmentOnly = !job.attachmentOnly;
                    ApiManager.database.executeTransaction(new ITransaction() {
                        @Override
                        public void execute(DatabaseWrapper wrapper) {
                            job.save(wrapper);
                        }
                    });
                    listener.onChanged();
                } else {
                    listener.onOpenInApp();
                }
            }
        }).show();
    }

    /**
     * The same list as getAll, newest first.
     */
    public static List<FaxJob> getItems() {
        return getAll();
    }
}
