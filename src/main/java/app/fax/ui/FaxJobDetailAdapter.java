/*
 * Builds and renders the detail screen of one fax job as a list with several row kinds.
 * rebuildRows flattens the job into an ordered list of (RowType, payload) pairs. getView looks up
 * the renderer registered for each row's type and hands it the payload, reusing recycled views
 * through their stored holders. Renderers and click listeners read the shared faxJob, context,
 * coverPageList and disposables fields when they render or are clicked, not when rows are built.
 * When a cancel succeeds, the job is saved in a DBFlow transaction and the rows are rebuilt, so
 * the cancel button becomes a cancelled label.
 */
package app.fax.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gartaza.faxlib.Api.ApiCallback;
import com.gartaza.faxlib.Api.ApiFiles;
import com.gartaza.faxlib.Api.ApiResponse;
import com.gartaza.faxlib.Api.CancelRequest;
import com.gartaza.faxlib.Api.CancelResult;
import com.gartaza.faxlib.Api.CancelTask;
import com.gartaza.faxlib.Api.FaxNumbersRequest;
import com.gartaza.faxlib.Api.Record;
import com.gartaza.faxlib.Api.RecordList;
import com.gartaza.faxlib.CreateFaxJobActivity;
import com.gartaza.faxlib.FaxRepository;
import com.gartaza.faxlib.activities.FaxJobDetailActivity;
import com.gartaza.faxlib.activities.ScreenSlideActivity;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.FastStoreModelTransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import app.fax.CurrentFaxJob;
import app.fax.ExceptionMessages;
import core.AppDatabase;
import app.fax.ImageResources;
import app.fax.ItemEntry;
import app.fax.ResourceIds;

import com.google.common.io.CharStreams;

import fax.app.AccountStore;
import fax.app.ApiManager;
import fax.app.CountryFlags;
import fax.app.CountryLoader;
import fax.app.DateFormatter;
import fax.app.DialogHelper;
import fax.app.FaxHtml;
import fax.app.FileUtils;
import fax.app.JobStatus;
import fax.app.JobStatusHelper;
import fax.app.PdfGenerator;
import fax.app.PhoneNormalizer;

import q4.ButtonHolder;
import q4.CenterButtonHolder;
import q4.CoverPageHolder;
import q4.DocumentHolder;
import q4.HeaderHolder;
import q4.ItemRenderer;
import q4.KeyValueHolder;
import q4.RecipientHolder;
import q4.StatusHolder;

import views.BaseViewHolder;

import model.Account;
import app.model.FavoriteItem;
import models.FavouriteEntry;
import model.Attachment;
import model.FaxJob;
import model.FaxRecipient;

import io.reactivex.disposables.CompositeDisposable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Two structures drive the list: rows holds the visual order and renderers maps each RowType to
 * the object that draws it. setFaxJob and the notify overrides refresh both together.
 */
public class FaxJobDetailAdapter extends BaseAdapter {
    static final Logger LOG = LoggerFactory.getLogger(FaxJobDetailAdapter.class);
    Context context;
    FaxJob faxJob;
    LayoutInflater inflater;

    /**
     * registerRenderers puts one entry here for each of the eight RowType values, and
     * getViewTypeCount reports this map's size. A new RowType therefore needs a matching put, or
     * the lookup in getView yields null.
     */
    HashMap<RowType, ItemRenderer> renderers = new HashMap<RowType, ItemRenderer>();
    /**
     * Each pair is (row kind, payload), and the payload type depends on the kind. It can be a
     * HeaderItem, an ItemEntry, a CenterButton, a key/value Pair of strings, null for the cover
     * page row, a FaxRecipient, an Attachment or an ActionButton.
     */
    ArrayList<Pair<RowType,Object>> rows = new ArrayList<Pair<RowType, Object>>();
    /**
     * Cover page templates. The cover page row uses them to locate the thumbnail file and to find
     * the template record by id; its send button does nothing when this is null.
     */
    RecordList coverPageList;

    /**
     * Opaque green (alpha 255, RGB 3/175/1), used for the detail text when no recipient is
     * pending.
     */
    static final int GREEN_COLOR = Color.argb(255, 3, 175, 1);

    /**
     * Set only after a cancel request succeeds and its database save completes; callers read it
     * through isCanceled.
     */
    boolean canceled;

    /**
     * Fields are set before the rows are built, because rebuildRows() reads context and faxJob
     * immediately. The renderers read disposables and coverPageList when they render.
     */
    public FaxJobDetailAdapter(Context context, FaxJob faxJob, RecordList coverPageList, CompositeDisposable disposables) {
        super();
        this.faxJob = faxJob;
        this.context = context;
        this.coverPageList = coverPageList;
        // The inflater is fetched once here and passed to every renderer call from getView.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Assigned before rebuildRows, although the buttons built there only read it later, when
        // clicked.
        this.disposables = disposables;

        // Renderers are registered before rows are built, because getView needs both.
        registerRenderers();
        rebuildRows();
    }

    /**
     * The ordinals double as the adapter's view type ids, so reordering the values changes the ids
     * handed to the list view. There are eight values, matching the eight renderers.
     */
    static public enum RowType {
        Header,
        Document,
        RECIPIENT,
        COVER_PAGE_DETAIL,
        SIMPLE_KEY_VALUE_PAIR,
        FAXJOB_STATUS,
        SIMPLER_BUTTON,
        SIMPLER_CENTER_BUTTON
    }

    /**
     * Rebuilds every row from faxJob in a fixed order: status header, status, an optional cancel
     * row, created date, an optional comment, delivered date, a queued or completed date when one
     * applies, cover page yes/no and its detail, recipients, documents, a blank header, then the
     * report, favorite and delete buttons. It does not notify the list view by itself.
     */
    public void rebuildRows() {
        // Clearing first means repeated rebuilds never duplicate rows.
        rows.clear();

        // A count of 0 with countVisible false keeps the count hidden on the status header.
        rows.add(new Pair(RowType.Header, new HeaderItem(ApiManager.getInstance().getString(ResourceIds.statusHeader), 0, false)));

        JobStatus status = JobStatusHelper.getStatus(faxJob);
        // The status row carries the computed status, the total recipient count and the pending
        // count for the status renderer.
        rows.add(new Pair(RowType.FAXJOB_STATUS, new ItemEntry(status,faxJob.getRecipients().size(),JobStatusHelper.getPendingCount(faxJob))));

        // The cancel row appears only for jobs that are neither sent nor failed on submit. For
        // example, a queued job with no cancelledDate gets the highlighted Cancel button, while an
        // already cancelled one gets a label that cannot be clicked.
        if(status != JobStatus.SubmitError && !faxJob.sent) {
            if (faxJob.cancelledDate != null) {
                // This row is not highlighted, so CenterButtonRenderer clears the click listener
                // and this empty listener is never attached.
                rows.add(new Pair(RowType.SIMPLER_CENTER_BUTTON, new CenterButton(
                        context.getString(ResourceIds.cancelledLabel),
                        false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })));
            } else {
                rows.add(new Pair(RowType.SIMPLER_CENTER_BUTTON, new CenterButton(
                        context.getString(ResourceIds.cancelJobLabel),
                        true, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Asks for confirmation first; only the positive choice sends the cancel
                        // request.
                        DialogHelper.showChoiceDialog(context, "", context.getString(ResourceIds.cancelJobConfirmMessage), DialogHelper.ButtonType.YES_NO, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LOG.debug(String.format("going to cancel faxJob: %s", faxJob.jobId));
                                Account account = AccountStore.getAccount();
                                // The request carries the job id and the current account's token.
                                CancelRequest request = new CancelRequest();
                                request.faxJobId = faxJob.jobId;
                                request.token = account.getToken();

                                // One progress object is shared by the cancel task and by the
                                // database transaction that follows a success. Both the success
                                // and error callbacks of that transaction dismiss it.
                                final FaxNumbersRequest progress = new FaxNumbersRequest(context, context.getString(ResourceIds.cancellingMessage));
                                CancelTask task = new CancelTask(context, progress);
                                task.submit(new ApiCallback<CancelResult>() {
                                    @Override
                                    public void onResult(final ApiResponse<CancelResult> response) {
                                        // On success, the server's cancelledAt timestamp is parsed
                                        // and stored on the job inside an asynchronous DBFlow
                                        // transaction, and the list is refreshed only after that.
                                        if (response.isSuccess()) {
                                            LOG.error(String.format("Successfully canceled fax job: %s", faxJob.jobId));

                                            DatabaseDefinition adapter = FlowManager.getDatabase(AppDatabase.class);
                                            // This only builds the transaction; it does not run
                                            // until execute below.
                                            Transaction task = adapter.beginTransactionAsync(new ITransaction() {
                                                @Override
                                                public void execute(DatabaseWrapper database) {
                                                    // The date is set and saved inside the transaction,
                                                    // and UI updates wait for the success callback.
                                                    faxJob.cancelledDate = DateFormatter.parse(response.getData().cancelledAt);
                                                    faxJob.save(database);
                                                }
                                            })
                                                    .success(new Transaction.Success() {
                                                        @Override
                                                        public void onSuccess(Transaction transaction) {
                                                            // setFaxJob rebuilds the rows from the updated job,
                                                            // and notifyDataSetChanged refreshes the list and
                                                            // rebuilds again. The cancel button is thereby
                                                            // replaced by the cancelled label.
                                                            setFaxJob(faxJob);
                                                            // Recorded so the hosting screen can learn of the
                                                            // cancel through isCanceled.
                                                            canceled = true;
                                                            notifyDataSetChanged();
                                                            progress.dismiss();
                                                        }
                                                    })
                                                    .error(new Transaction.Error() {
                                                        @Override
                                                        public void onError(Transaction transaction, Throwable error) {
                                                            // When the save fails, the rows are left as they
                                                            // were and canceled stays false; only the progress
                                                            // is closed.
                                                            LOG.error(error.getMessage());
                                                            progress.dismiss();
                                                        }
                                                    })
                                                    .build();
                                            // Progress is shown before the transaction runs, so it
                                            // covers the local save.
                                            progress.showProgress();
                                            task.execute();
                                        } else {
                                            LOG.error(String.format("failed to cancel faxJob: %s", faxJob.jobId));
                                            // The server error is mapped to user text through
                                            // ExceptionMessages and shown in an alert, and the job
                                            // is left unchanged.
                                            String errorMessage = ExceptionMessages.getErrorMessage(response.getError());
                                            LOG.error(String.format("error: %s", errorMessage));
                                            DialogHelper.showAlert(context, "", errorMessage);
                                        }
                                    }
                                });
                                // The callback is set with submit before the task is started here.
                                task.execute(new CancelRequest[]{request});
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    }
                })));
            }
        }

        // A created date row is added for every job.
        rows.add(new Pair(RowType.SIMPLE_KEY_VALUE_PAIR, new Pair(ApiManager.getInstance().getString(ResourceIds.createdDateLabel), DateFormatter.format(context, faxJob.createdDate))));

        // The comment row is skipped when the comment is null or empty.
        if(faxJob.comment != null && !faxJob.comment.isEmpty())
            rows.add(new Pair(RowType.SIMPLE_KEY_VALUE_PAIR, new Pair(ApiManager.getInstance().getString(ResourceIds.commentLabel), faxJob.comment)));

        // delivered is a nullable Boolean, and null counts as not delivered.
        boolean delivered = faxJob.delivered != null ? faxJob.delivered.booleanValue() : false;

        // The delivered date shows the noValue text unless the job is delivered and has a date.
        // For example, delivered true with a null deliveredDate still shows noValue.
        if(delivered && faxJob.deliveredDate != null) {
            rows.add(new Pair(RowType.SIMPLE_KEY_VALUE_PAIR, new Pair(context.getString(ResourceIds.deliveredDateLabel), DateFormatter.format(context, faxJob.deliveredDate))));
        }else {
            rows.add(new Pair(RowType.SIMPLE_KEY_VALUE_PAIR, new Pair(context.getString(ResourceIds.deliveredDateLabel), context.getString(ResourceIds.noValue))));
        }

        // Unsent jobs show a queued date only while undelivered, and sent jobs show a completed
        // date unless submission failed. An unsent job with no queuedDate gets neither row.
        if(!faxJob.sent) {
            if(!delivered && faxJob.queuedDate != null) {
                String queuedDate = DateFormatter.format(context, faxJob.queuedDate);
                rows.add(new Pair(RowType.SIMPLE_KEY_VALUE_PAIR, new Pair(ApiManager.getInstance().getString(ResourceIds.queuedDateLabel), queuedDate)));
            }
        }else {
            if(faxJob.completedDate != null && status != JobStatus.SubmitError) {
                String sentDate = DateFormatter.format(context, faxJob.completedDate);
                rows.add(new Pair(RowType.SIMPLE_KEY_VALUE_PAIR, new Pair(ApiManager.getInstance().getString(ResourceIds.completedDateLabel), sentDate)));
            }
        }

        // attachmentOnly means there is no cover page, so the row reads noValue. Otherwise it
        // reads yesValue and a cover page detail row follows.
        rows.add(new Pair(RowType.SIMPLE_KEY_VALUE_PAIR, new Pair(context.getString(ResourceIds.coverPageLabel), faxJob.attachmentOnly ? context.getString(ResourceIds.noValue) : context.getString(ResourceIds.yesValue))));

        if(!faxJob.attachmentOnly) {
            // The payload is null, because the cover page renderer reads faxJob and coverPageList
            // directly.
            rows.add(new Pair(RowType.COVER_PAGE_DETAIL, null));
        }

        // The recipients header is added even when there are no recipients, and then shows a count
        // of 0.
        rows.add(new Pair(RowType.Header, new HeaderItem(ApiManager.getInstance().getString(ResourceIds.recipientsHeader), faxJob.getRecipients().size(), true)));
        for(int i = 0; i < faxJob.getRecipients().size(); i++) {
            rows.add(new Pair(RowType.RECIPIENT, faxJob.getRecipients().get(i)));
        }

        // The documents section, header included, is left out when the job has no documents.
        if(faxJob.getDocuments().size() > 0) {
            rows.add(new Pair(RowType.Header, new HeaderItem(ApiManager.getInstance().getString(ResourceIds.documentsHeader), faxJob.getDocuments().size(), true)));
            for (int i = 0; i < faxJob.getDocuments().size(); i++) {
                rows.add(new Pair(RowType.Document, faxJob.getDocuments().get(i)));
            }
        }

        // This empty header with a hidden count separates the details from the action buttons.
        rows.add(new Pair(RowType.Header, new HeaderItem("", 0, false)));

        // The transmission report is offered only for sent jobs. A click builds the report HTML
        // and passes it to PdfGenerator together with the shared disposables.
        if(faxJob.sent) {
            rows.add(new Pair(RowType.SIMPLER_BUTTON, new ActionButton(ApiManager.getInstance().getString(ResourceIds.transmissionReportLabel), Color.BLUE, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String html = FaxHtml.reportHtml(context, faxJob);
                    PdfGenerator.generatePdf(disposables, context, html, context.getString(ResourceIds.transmissionReportLabel), "FaxTransmissionReport", faxJob.comment);
                }
            })));
        }

        // Saves the job's recipients as a new favorite group, named by the user in a text dialog.
        rows.add(new Pair(RowType.SIMPLER_BUTTON, new ActionButton(ApiManager.getInstance().getString(ResourceIds.addToFavoriteLabel), Color.BLUE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOG.debug("add to favorite...");
                DialogHelper.showPlainTextInputDialog(
                        context,
                        ApiManager.getInstance().getString(ResourceIds.favoriteDialogTitle),
                        ApiManager.getInstance().getString(ResourceIds.favoriteDialogMessage),
                        ApiManager.getInstance().getString(ResourceIds.favoriteDialogHint),
                        "",
                        new DialogHelper.InputValidator() {
                            @Override
                            public boolean isValid(String value) {
                                // Names of 255 characters or more are rejected; for example, a
                                // 254-character name passes.
                                return value.length() < 255;
                            }
                        }, new DialogHelper.DialogActionListener() {

                            @Override
                            public boolean shouldDismissOnClick() {
                                return true;
                            }

                            @Override
                            public void onConfirm(AlertDialog dialog, String favoriteName) {
                                try {
                                    // The group is saved in its own transaction before the entries
                                    // that point to it are built.
                                    final FavoriteItem group = new FavoriteItem();
                                    group.name = favoriteName;
                                    ApiManager.database.execute(new ITransaction() {
                                        @Override
                                        public void execute(DatabaseWrapper database) {
                                            group.save(database);
                                        }
                                    });

                                    // Builds one entry per recipient, copying its name and fax
                                    // number and stamping the current time; all entries share the
                                    // same group.
                                    ArrayList<FavouriteEntry> favRecipients = new ArrayList<FavouriteEntry>();
                                    for (FaxRecipient recipient : faxJob.getRecipients()) {
                                        FavouriteEntry fav = new FavouriteEntry();
                                        fav.setGroup(group);
                                        fav.name = recipient.name;
                                        fav.phoneNumber = recipient.faxNumber;
                                        fav.addedDate = new Date();
                                        favRecipients.add(fav);
                                    }

                                    // All entries are stored together in one batch save
                                    // transaction.
                                    FastStoreModelTransaction transaction = FastStoreModelTransaction.saveBuilder(FlowManager.getModelAdapter(FavouriteEntry.class))
                                            .addAll(favRecipients).build();
                                    ApiManager.database.execute(transaction);

                                    DialogHelper.showAlert(context, "", ApiManager.getInstance().getString(ResourceIds.favoriteAddedMessage));
                                } catch(Exception error) {
                                    // Any exception thrown in this block is logged and reported in
                                    // an alert, with the text from ExceptionMessages.
                                    LOG.error(error.getMessage());
                                    DialogHelper.showAlert(context, "", ExceptionMessages.getErrorMessage(error));
                                }
                            }

                            @Override
                            public void onCancel(AlertDialog dialog) {
                            }
                        }
                );
            }
        })));

        // Delete button in red text. Its confirmation text depends on whether the job is still
        // pending.
        rows.add(new Pair(RowType.SIMPLER_BUTTON, new ActionButton(ApiManager.getInstance().getString(ResourceIds.deleteLabel), Color.RED, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOG.debug("delete click..");

                String confirmMessage;

                // Drafts (matched case-insensitively on status) and sent jobs get the plain delete
                // message. Any other job, for example one still queued, gets the pending warning.
                if("Draft".equalsIgnoreCase(faxJob.status) || faxJob.sent) {
                    confirmMessage = context.getString(ResourceIds.deleteConfirmMessage);
                } else {
                    confirmMessage = context.getString(ResourceIds.deletePendingConfirmMessage);
                }

                DialogHelper.showTwoButtonAlert(context, "", confirmMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The database record is deleted before the job's files. The hosting
                            // Activity then reports RESULT_OK to its caller and finishes.
                            FaxRepository.delete(faxJob);
                            // The context must be an Activity here, because it is cast in order to
                            // set the result and finish.
                            FaxRepository.deleteFiles(context, faxJob);
                            ((Activity) context).setResult(Activity.RESULT_OK);
                            ((Activity) context).finish();
                        } catch (Exception error) {
                            // On any error the screen stays open, and the failure is only printed
                            // and logged.
                            error.printStackTrace();
                            LOG.error(error.getMessage());
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
        })));
    }

    /**
     * True only after a successful cancel made through this adapter instance.
     */
    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Passed to PdfGenerator by the transmission report and cover page buttons.
     */
    private CompositeDisposable disposables;

    /**
     * Puts a renderer for each of the eight RowType values. Calling it again replaces every entry
     * with a fresh instance, so the map size stays at eight.
     */
    void registerRenderers() {
        renderers.put(RowType.Header, new HeaderRenderer());
        renderers.put(RowType.SIMPLE_KEY_VALUE_PAIR, new KeyValueRenderer());
        renderers.put(RowType.SIMPLER_CENTER_BUTTON, new CenterButtonRenderer());
        renderers.put(RowType.RECIPIENT, new RecipientRenderer());
        renderers.put(RowType.Document, new DocumentRenderer());
        renderers.put(RowType.SIMPLER_BUTTON, new ButtonRenderer());
        // The cover page row shows the template thumbnail and the read-only from, subject and
        // remarks fields. Its send button fills the template and renders it to a PDF.
        renderers.put(RowType.COVER_PAGE_DETAIL, new ItemRenderer() {
            @Override
            public View render(LayoutInflater inflater, View convertView, ViewGroup parent, Object rowItem) {
                final CoverPageHolder holder;
                // A new view stores its holder as its tag, and a recycled view gets its holder
                // back, so views are inflated only when the list has none to reuse.
                if (convertView == null) {
                    holder = BaseViewHolder.create(CoverPageHolder.class, inflater, parent);
                    convertView = holder.getRoot();
                    convertView.setTag(holder);
                } else {
                    holder = (CoverPageHolder) convertView.getTag();
                }

                // The thumbnail file is resolved from the job's coverPageId within coverPageList.
                // decodeFile returns null for a missing or unreadable file, which leaves the image
                // empty.
                File coverFile = ApiFiles.coverPageFile(context, coverPageList, faxJob.coverPageId);
                Bitmap thumb = BitmapFactory.decodeFile(coverFile.getPath());
                holder.image.setImageBitmap(thumb);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the cover page by id in read-only mode.
                        Intent intent = new Intent(context, ScreenSlideActivity.class);
                        intent.putExtra("cover_page_id", faxJob.coverPageId);
                        intent.putExtra("readonly", true);
                        context.startActivity(intent);
                    }
                });
                holder.title.setText(faxJob.from);
                holder.subject.setText(faxJob.subject);
                holder.message.setText(faxJob.remarks);
                // The fields are disabled so the saved cover text cannot be edited here.
                holder.title.setEnabled(false);
                holder.subject.setEnabled(false);
                holder.message.setEnabled(false);
                holder.sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finds the record whose id equals coverPageId, and the break means only
                        // the first match is used. Nothing happens if no record matches or if its
                        // file does not exist.
                        if (coverPageList != null) {
                            for (Record record : coverPageList.records) {
                                if (record.id.equals(faxJob.coverPageId)) {
                                    File recordFile = ApiFiles.recordFile(context, record);
                                    if (recordFile.exists()) {
                                        //we have to read cover page template...
                                        try (FileInputStream fileStream = new FileInputStream(recordFile)) {
                                            // The template is read fully as UTF-8 text, and
                                            // try-with-resources closes the file stream.
                                            InputStreamReader input = new InputStreamReader(fileStream, "UTF-8");

                                            String pageTemplate = CharStreams.toString(input);

                                            // loader stays null unless the app has a current fax
                                            // job with a document; fillTemplate receives it either
                                            // way.
                                            CountryLoader loader = null;
                                            CurrentFaxJob currentFaxJob = ApiManager.getInstance().getCurrentFaxJob();
                                            if (currentFaxJob != null && currentFaxJob.getDocument() != null) {
                                                loader = new CountryLoader(currentFaxJob.getDocument());
                                            }

                                            // Fills the template with this job's values, then
                                            // renders it to a PDF titled with the cover page
                                            // title.
                                            String html = FaxHtml.fillTemplate(context, loader, pageTemplate, faxJob);
                                            PdfGenerator.generatePdf(disposables, context, html, context.getString(ResourceIds.coverPageTitle), "CoverPage", faxJob.comment);
                                        } catch (FileNotFoundException error) {
                                            // Read failures are only printed; no message is shown
                                            // to the user.
                                            error.printStackTrace();
                                        } catch (IOException error) {
                                            error.printStackTrace();
                                        }
                                    }

                                    break;
                                }
                            }
                        }
                    }
                });

                return convertView;
            }
        });

        // The status row shows the status text, a count detail for completed jobs, an info icon
        // when the job has an error message, and a retry row that acts only for sent jobs.
        renderers.put(RowType.FAXJOB_STATUS, new ItemRenderer() {
            @Override
            public View render(LayoutInflater inflater, View convertView, ViewGroup parent, Object rowItem) {
                final ItemEntry entry = (ItemEntry) rowItem;
                final StatusHolder holder;
                if (convertView == null) {
                    holder = BaseViewHolder.create(StatusHolder.class, inflater, parent);
                    convertView = holder.getRoot();
                    convertView.setTag(holder);
                } else {
                    holder = (StatusHolder) convertView.getTag();
                }

                // Reset to visible on every bind, because a recycled view may have been hidden by
                // the branch where nothing is pending.
                holder.errorRow.setVisibility(View.VISIBLE);
                final String statusText = JobStatusHelper.getStatusText(entry.getItem());

                // the retry icon is only shown once the job has completed
                boolean retryButtonVisible = false;

                // Example for a completed job: pending 2, sent 3 and errors 2 give the pending
                // line plus a sent line of 3 and an error line of 2, all in red. Pending 2 with no
                // errors gives only the pending line, and pending 0 hides the error row and shows
                // the recipient count in green.
                if(entry.getItem() == JobStatus.Completed) {
                    int pendingCount = JobStatusHelper.getPendingCount(faxJob);
                    int sentCount = JobStatusHelper.getSentCount(faxJob);
                    int errorCount = JobStatusHelper.getErrorCount(faxJob);

                    if (pendingCount > 0) {
                        String text = ApiManager.getInstance().getFormattedString(ResourceIds.pendingCountFormat, pendingCount);
                        if(errorCount > 0) {
                            text += String.format("\n-%s: %d", ApiManager.getInstance().getString(ResourceIds.sentCountLabel), sentCount);
                            text += String.format("\n-%s: %d", ApiManager.getInstance().getString(ResourceIds.errorCountLabel), errorCount);
                        }

                        holder.detailText.setText(text);
                        holder.detailText.setTextColor(context.getResources().getColor(android.R.color.holo_red_light));
                    } else {
                        holder.errorRow.setVisibility(View.GONE);
                        holder.detailText.setText(ApiManager.getInstance().getFormattedString(ResourceIds.completedCountFormat, entry.getRecipientCount()));
                        holder.detailText.setTextColor(GREEN_COLOR);
                    }

                    retryButtonVisible = true;
                }

                holder.statusText.setText(statusText);
                // The info icon is hidden by default and shown only when errorMessage is
                // non-empty.
                holder.infoIcon.setVisibility(View.GONE);
                if(faxJob.errorMessage != null && !faxJob.errorMessage.isEmpty()) {
                    holder.infoIcon.setVisibility(View.VISIBLE);
                    // Tapping the row shows the error message in an alert titled with the status
                    // text.
                    holder.getRoot().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogHelper.showAlert(context, statusText, faxJob.errorMessage);
                        }
                    });
                }

                holder.retryIcon.setVisibility(retryButtonVisible ? View.VISIBLE : View.GONE);
                // For sent jobs, retry opens the create screen in failed-recipients mode for this
                // job id. The context must be a FaxJobDetailActivity, which receives the
                // RESEND_REQUEST result.
                holder.errorRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(faxJob.sent) {
                            Intent intent = new Intent(context, CreateFaxJobActivity.class);
                            intent.putExtra("onlyFailedRecipients", true);
                            intent.putExtra("fax_job_id", faxJob.id);
                            ((FaxJobDetailActivity) context).startActivityForResult(intent, FaxJobDetailActivity.RESEND_REQUEST);
                        }
                    }
                });

                return convertView;
            }
        });
    }

    /**
     * Swaps in a new job and rebuilds renderers and rows. It is synchronized on the adapter, but
     * it does not notify the list view itself.
     */
    synchronized public void setFaxJob(FaxJob job) {
        this.faxJob = job;
        registerRenderers();
        rebuildRows();
    }

    /**
     * Payload of Header rows. count is always set, but it is shown only when countVisible is true.
     */
    class HeaderItem {
        int count;
        String text;
        boolean countVisible;

        public HeaderItem(String text, int count, boolean countVisible) {
            this.text = text;
            this.count = count;
            this.countVisible = countVisible;
        }

        public int getCount() {
            return count;
        }

        public String getText() {
            return text;
        }

        public boolean isCountVisible() {
            return countVisible;
        }
    }

    @Override
    public int getCount() {
        // One list row for each entry of rows.
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        Pair<RowType,Object> item = rows.get(position);
        // Returns the payload half of the pair, which each renderer casts to its own type.
        return item != null ? item.second : new HeaderItem("Unknow Header", 0, false);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order and shift whenever a rebuild
        // changes that order.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        Pair<RowType,Object> item = rows.get(position);
        // The view type is the RowType ordinal, in the range 0 to 7, which stays below
        // getViewTypeCount.
        return item != null ? item.first.ordinal() : RowType.Header.ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The ordinal is mapped back to the enum to find the renderer.
        int rowType = getItemViewType(position);
        Object object = getItem(position);

        RowType rowTypeEnum = RowType.values()[rowType];
        try {
            // A rendering error is logged, and null is returned in place of a view.
            return (View)renderers.get(rowTypeEnum).render(inflater, convertView, parent, object);
        } catch(Exception e) {
            LOG.error(e.getMessage());
            return null;
        }
    }

    @Override
    public int getViewTypeCount() {
        // There are eight renderers, one per RowType, so this equals the number of enum values.
        return renderers.size();
    }

    @Override
    public void notifyDataSetChanged() {
        // Listeners are notified first; renderers and rows are then rebuilt from the current
        // faxJob.
        super.notifyDataSetChanged();
        registerRenderers();
        rebuildRows();
    }

    @Override
    public void notifyDataSetInvalidated() {
        // Same order as notifyDataSetChanged: notify first, then rebuild renderers and rows.
        super.notifyDataSetInvalidated();
        registerRenderers();
        rebuildRows();
    }

    /**
     * Header rows always set the title. A hidden count uses INVISIBLE, which keeps its layout
     * space, unlike GONE.
     */
    class HeaderRenderer implements ItemRenderer {
        @Override
        public View render(LayoutInflater inflater, View convertView, ViewGroup parent, Object rowItem) {
            HeaderItem item = (HeaderItem)rowItem;

            final HeaderHolder holder;
            if (convertView == null) {
                holder = BaseViewHolder.create(HeaderHolder.class, inflater, parent);
                convertView = holder.getRoot();
                convertView.setTag(holder);
            } else {
                holder = (HeaderHolder) convertView.getTag();
            }

            holder.title.setText(item.getText());
            holder.count.setText(String.valueOf(item.getCount()));

            if(item.isCountVisible()) {
                holder.count.setVisibility(View.VISIBLE);
            } else {
                holder.count.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }

    class KeyValueRenderer implements ItemRenderer {
        @Override
        public View render(LayoutInflater inflater, View convertView, ViewGroup parent, Object rowItem) {
            final KeyValueHolder holder;
            if (convertView == null) {
                holder = BaseViewHolder.create(KeyValueHolder.class, inflater, parent);
                convertView = holder.getRoot();
                convertView.setTag(holder);
            } else {
                holder = (KeyValueHolder) convertView.getTag();
            }

            // The payload is a Pair of display strings (label, value) built in rebuildRows.
            Pair pair = (Pair)rowItem;
            holder.key.setText((CharSequence)pair.first);
            holder.value.setText((CharSequence)pair.second);

            return convertView;
        }
    }

    class DocumentRenderer implements ItemRenderer {
        @Override
        public View render(LayoutInflater inflater, View convertView, ViewGroup parent, Object rowItem) {
            Attachment document = (Attachment)rowItem;

            final DocumentHolder holder;
            if (convertView == null) {
                holder = BaseViewHolder.create(DocumentHolder.class, inflater, parent);
                // Progress and checkmark are hidden once, when the view is created; nothing in
                // this renderer shows them again.
                holder.progress.setVisibility(View.GONE);
                holder.checkmark.setVisibility(View.GONE);

                convertView = holder.getRoot();
                convertView.setTag(holder);
            } else {
                holder = (DocumentHolder) convertView.getTag();
            }

            // Document titles wrap to at most two lines.
            holder.nameText.setMaxLines(2);
            holder.nameText.setSingleLine(false);
            holder.nameText.setText(document.title);

            // The page count is shown only when it is positive. For zero pages, INVISIBLE keeps
            // its layout space.
            if(document.pageCount > 0) {
                holder.sizeText.setVisibility(View.VISIBLE);
                holder.sizeText.setText(ApiManager.getInstance().getFormattedString(ResourceIds.pageCountFormat, document.pageCount));
            } else {
                holder.sizeText.setVisibility(View.INVISIBLE);
            }

            // The thumbnail comes from the document's local file when that file exists, otherwise
            // from the default image.
            File filePath = FileUtils.getDocumentFile(context, document);
            if(filePath.exists()) {
                holder.thumbnail.setImageURI(Uri.fromFile(filePath));
            } else {
                holder.thumbnail.setImageResource(ImageResources.defaultThumbnail);
            }

            return convertView;
        }
    }

    class RecipientRenderer implements ItemRenderer {

        @Override
        public View render(LayoutInflater inflater, View convertView, ViewGroup parent, Object rowItem) {
            FaxRecipient recipient = (FaxRecipient)rowItem;

            final RecipientHolder holder;
            if (convertView == null) {
                holder = BaseViewHolder.create(RecipientHolder.class, inflater, parent);
                convertView = holder.getRoot();
                convertView.setTag(holder);
            } else {
                holder = (RecipientHolder) convertView.getTag();
            }

            // The phone number is formatted first. With a name, the line reads as the name
            // followed by the phone in parentheses, for example Office (formatted number); without
            // one it is just the phone.
            String phone = PhoneNormalizer.format(recipient.faxNumber);
            StringBuilder sb = new StringBuilder();
            // name must not be null, since equals is called on it; an empty string means there is
            // no name.
            if (!recipient.name.equals("")) {
                sb.append(recipient.name);
                sb.append(" ");
                sb.append(String.format("(%s)", phone));
            } else {
                sb.append(String.format("%s", phone));
            }

            holder.nameText.setText(sb.toString());
            // The flag drawable is looked up by the recipient's country code.
            Drawable draw = CountryFlags.forCode(context, recipient.countryCode);
            holder.flag.setImageDrawable(draw);

            return convertView;
        }
    }

    class CenterButtonRenderer implements ItemRenderer {
        @Override
        public View render(LayoutInflater inflater, View convertView, ViewGroup parent, Object rowItem) {
            final CenterButtonHolder holder;
            if (convertView == null) {
                holder = BaseViewHolder.create(CenterButtonHolder.class, inflater, parent);
                convertView = holder.getRoot();
                convertView.setTag(holder);
            } else {
                holder = (CenterButtonHolder) convertView.getTag();
            }

            CenterButton button = (CenterButton)rowItem;
            holder.labelView.setText(button.label);

            // Highlighted buttons are clickable, with white text on red. Others show red text with
            // no listener, which also clears any listener left on a recycled view.
            if(button.highlighted) {
                holder.labelView.setOnClickListener(button.clickListener);
                holder.labelView.setTextColor(Color.WHITE);
                holder.labelView.setBackgroundColor(Color.RED);
            } else {
                holder.labelView.setOnClickListener(null);
                holder.labelView.setTextColor(Color.RED);
                holder.labelView.setBackgroundColor(Color.TRANSPARENT);
            }

            return convertView;
        }
    }

    /**
     * Payload of the cancel or cancelled row. highlighted decides both the look and whether
     * clickListener is attached.
     */
    class CenterButton {
        boolean highlighted;
        String label;
        View.OnClickListener clickListener;

        CenterButton(String label, boolean highlighted, View.OnClickListener clickListener) {
            this.label = label;
            this.highlighted = highlighted;
            this.clickListener = clickListener;
        }
    }

    /**
     * Payload of the action button rows; color is used as the label's text color.
     */
    class ActionButton {
        String label;
        int color;
        View.OnClickListener clickListener;

        ActionButton(String label, int color, View.OnClickListener clickListener) {
            this.label = label;
            this.color = color;
            this.clickListener = clickListener;
        }
    }

    /**
     * Always sets the row's label, color and listener, so a recycled view never keeps another
     * button's action.
     */
    class ButtonRenderer implements ItemRenderer {
        @Override
        public View render(LayoutInflater inflater, View convertView, ViewGroup parent, Object rowItem) {
            final ButtonHolder holder;
            if (convertView == null) {
                holder = BaseViewHolder.create(ButtonHolder.class, inflater, parent);
                convertView = holder.getRoot();
                convertView.setTag(holder);
            } else {
                holder = (ButtonHolder) convertView.getTag();
            }

            ActionButton button = (ActionButton)rowItem;
            holder.labelView.setText(button.label);
            holder.labelView.setTextColor(button.color);
            holder.labelView.setOnClickListener(button.clickListener);

            return convertView;
        }
    }
}
