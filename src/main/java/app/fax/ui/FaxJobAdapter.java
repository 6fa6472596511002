/*
 * Feeds a list view with the rows of a fax job editor, built from one FaxJob's attachments and
 * recipients plus fixed action, cover page and schedule rows. getCount, getItemViewType and
 * getItem each walk the same section layout, in one of two layouts chosen by contactMode. getView
 * turns a row's view type back into an ItemType and hands the row's item to the matching RowBinder
 * in rowRenderers, which builds or recycles the row view. Row and menu listeners edit the shared
 * faxJob in place, store changes through ApiManager.transactions, start other screens through the
 * host activity's startForResult, and call notifyDataSetChanged so the list is rebuilt from the
 * changed job.
 */
package app.fax.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import androidx.appcompat.widget.PopupMenu;

import com.gartaza.faxlib.Api.PhoneNumberInfo;
import com.gartaza.faxlib.Api.Record;
import com.gartaza.faxlib.Api.RecordFiles;
import com.gartaza.faxlib.Api.RecordList;
import com.gartaza.faxlib.CreateFaxJobActivity;
import com.gartaza.faxlib.FaxRepository;
import com.gartaza.faxlib.activities.OrderableListActivity;
import com.gartaza.faxlib.activities.ScheduleActivity;
import com.gartaza.faxlib.activities.ScreenSlideActivity;
import com.google.common.io.CharStreams;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.FastStoreModelTransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;
import com.solomon.scannerlib.PdfActivity;

import pdf.PdfService;
import phone.PhoneNumberResult;
import views.BaseViewHolder;
import holders.RowBinder;
import holders.CoverPageHolder;
import holders.CoverPageDetailHolder;
import holders.HeaderHolder;
import holders.ActionHolder;
import holders.RecipientHolder;
import holders.DocumentHolder;
import holders.DocumentEditHolder;
import holders.RecipientEditHolder;
import holders.ScheduledOnHolder;

import model.FaxJob;
import model.FaxRecipient;
import model.Attachment;

import fax.app.ApiManager;
import fax.app.CountryLoader;
import fax.app.DateFormatter;
import fax.app.DialogHelper;
import fax.app.FaxHtml;
import fax.app.FileUtils;
import util.ImportSummary;
import fax.app.PdfGenerator;
import fax.app.PhoneNormalizer;
import util.ScanImageStore;

import app.fax.ActivityHost;
import app.fax.ContactNumberDialog;
import core.DrawableRes;
import app.fax.FaxListCallback;
import app.fax.MenuRes;
import app.fax.PaperSizes;
import app.fax.PickerResultHandler;
import app.fax.ResourceIds;
import core.ScanResult;
import app.fax.UserSettings;
import core.ViewIds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * getCount, getItemViewType and getItem must describe the same row layout for each mode. A section
 * added to one of them and not to the others shifts every later row, so a binder receives an item
 * of the wrong type and its cast fails.
 */
public class FaxJobAdapter extends BaseAdapter {
    /**
     * LOGGER takes the adapter's error and debug messages. TAG is only the tag for the
     * android.util.Log lines written when temporary scan files are deleted.
     */
    static final Logger LOGGER =
            LoggerFactory.getLogger(FaxJobAdapter.class);
    static final String TAG = FaxJobAdapter.class.getSimpleName();
    /**
     * Starts empty and is replaced by the country list when a non-null country loader is set.
     */
    List<PhoneNumberInfo> lineItems;
    /**
     * Stays null until setCountryLoader gets a non-null value. Row binders call lookup on it without
     * a null check, and getCount reports no rows while it is null.
     */
    CountryLoader countryLoader;
    /**
     * Every listener reads this field when it runs, not when it was created. After setFaxJob, rows
     * and handlers that are still on screen act on the new job.
     */
    FaxJob faxJob;
    /**
     * The cover page records are matched by id against faxJob.coverPageId, both to show the chosen
     * cover's thumbnail and to find the HTML template for the preview.
     */
    RecordList coverPageList;
    /**
     * When true, the list shows only the documents and recipients sections, with editable rows and
     * no action, cover or schedule rows. When false, the full job editor layout is used.
     */
    boolean contactMode;
    /**
     * This is the host activity. Several click handlers cast it to CreateFaxJobActivity, so the
     * host must be one, or those clicks throw ClassCastException.
     */
    Context context;
    LayoutInflater inflater;
    ActivityHost host;
    /**
     * The disposables are handed to PdfGenerator when a cover page preview is built, so the caller
     * can dispose of that work.
     */
    private CompositeDisposable disposables;
    /**
     * There is one binder per ItemType. The size of this map is also what getViewTypeCount
     * reports.
     */
    HashMap<ItemType, RowBinder> rowRenderers =
            new HashMap<ItemType, RowBinder>();

    /**
     * The constructor sets up empty state. getCount stays at zero until setCountryLoader and a
     * non-null cover page list have both been supplied.
     */
    public FaxJobAdapter(ActivityHost host, FaxJob faxJob, RecordList
            coverPageList, CompositeDisposable disposables) {
        this.faxJob = faxJob;
        this.host = host;
        // The context must be set before registerRenderers runs, because the action row binders
        // read their label strings from it while they are being registered.
        this.context = host.getHostActivity();
        // An empty list keeps the field non-null until a country loader provides the real country
        // list.
        lineItems = new ArrayList<PhoneNumberInfo>();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.coverPageList = coverPageList;
        this.disposables = disposables;
        registerRenderers();
    }

    /* contact mode: documents section and recipients section, each only when not empty */
    private Object getContactItem(int position) {
        // The position is walked through two optional sections: a header plus the attachments,
        // then a header plus the recipients. Example with 2 attachments and 3 recipients: position
        // 4 skips the header (3), skips the two attachments (1), passes the recipients header (0)
        // and returns recipient 0.
        int idx = position;

        if (faxJob.getAttachments().size() > 0) {
            if (idx == 0) {
                // The documents header carries a delete-all action. It removes each attachment's
                // local file and its stored row, then saves the job.
                return new HeaderItem(
                        context.getString(ResourceIds.documentsHeader), faxJob
                        .getAttachments().size(), true, true,
                        new ClickListenerProvider() {

                            @Override
                            public OnClickListener createClickListener() {
                                return new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        /* delete all files */
                                        for (final Attachment
                                                attachment :
                                                new ArrayList<Attachment>(faxJob
                                                        .getAttachments())) {
                                            /* first we delete the local
                                            file */
                                            FaxRepository.deleteAttachmentFile
                                                    (context, attachment);
                                            // After the local file, the attachment's other files
                                            // for this job and attachment id are removed as well.
                                            FileUtils.removeAttachment(context,
                                                    faxJob.id, attachment.id);
                                            // Each attachment row is deleted in its own
                                            // transaction.
                                            ApiManager.transactions.execute
                                                    (new ITransaction() {
                                                @Override
                                                public void execute(DatabaseWrapper st) {
                                                    attachment.delete(st);
                                                }
                                            });
                                            // Removing from the live list inside the loop is
                                            // allowed only because the loop walks a copy taken
                                            // before it started. Iterating the live list directly
                                            // would throw ConcurrentModificationException on the
                                            // next step.
                                            faxJob
                                                    .getAttachments().remove
                                                    (attachment);
                                        }
                                        // The job is saved once, after all removals, so the stored
                                        // job matches the now-empty attachment list.
                                        ApiManager.transactions.execute(new
                                                ITransaction() {
                                            @Override
                                            public void execute(DatabaseWrapper st) {
                                                faxJob.save(st);
                                            }
                                        });
                                        // Refreshing drops the documents section: in contact mode
                                        // an empty section has neither header nor rows.
                                        FaxJobAdapter.this.notifyDataSetChanged();
                                    }
                                };
                            }
                        });
            }
            // This skips the documents header. The remaining index is checked against the
            // attachments.
            idx -= 1;
            if (idx < faxJob.getAttachments()
                    .size()) {
                return faxJob.getAttachments()
                        .get(idx);
            }
            // Past the attachments, the index is made relative to the start of the recipients
            // section.
            idx -= faxJob.getAttachments()
                    .size();
        }

        /* for recipients */
        if (faxJob.getRecipients().size() > 0) {
            // The recipients header carries a delete-all action. It deletes the rows in the
            // background and then clears the list and saves on the main thread.
            if (idx == 0) {
                return new HeaderItem(
                        context.getString(ResourceIds.recipientsHeader), faxJob
                        .getRecipients().size(), true, true,
                        new ClickListenerProvider() {

                            @Override
                            public OnClickListener createClickListener() {

                                return new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The spinner stays up from the click until the consumer
                                        // below dismisses it, after all recipient rows are
                                        // deleted.
                                        final KProgressHUD progressDialog =
                                                KProgressHUD.create(context
                                                        , KProgressHUD
                                                                .Style.SPIN_INDETERMINATE);
                                        progressDialog.show();
                                        // observeOn(Schedulers.newThread()) runs the map on a new
                                        // thread. observeOn(mainThread) then delivers the result
                                        // to the consumer on the main thread. A second subscribeOn
                                        // further down the chain does not move the source, because
                                        // the one nearest the source decides that.
                                        Observable.just(1).subscribeOn(Schedulers
                                                .newThread()).observeOn(Schedulers.newThread())
                                                .map(new Function<Integer,
                                                        String>() {

                                                    @Override
                                                    public String apply(Integer int_1) {
                                                        /* delete all recipients */
                                                        for (final FaxRecipient recipient :
                                                                new ArrayList<FaxRecipient>(faxJob
                                                                        .getRecipients())) {
                                                            ApiManager.transactions
                                                                    .execute(new ITransaction() {
                                                                        @Override
                                                                        public void execute(DatabaseWrapper st) {
                                                                            recipient
                                                                                    .delete(st);
                                                                        }
                                                                    });
                                                        }
                                                        // The returned string only signals that the deletes
                                                        // have been issued; the consumer ignores its value.
                                                        return "";
                                                    }
                                                })
                                                .subscribeOn(AndroidSchedulers.mainThread())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new Consumer<String>() {
                                                    @Override
                                                    public void accept
                                                            (String s) {
                                                        // The spinner is dismissed before the list is
                                                        // cleared and saved, and those steps run on the main
                                                        // thread.
                                                        progressDialog.dismiss();
                                                        // The live list is emptied here, on the main
                                                        // thread that reads it for the rows.
                                                        faxJob.getRecipients().clear();
                                                        // The job is saved after the list is cleared, so the
                                                        // stored job no longer refers to the deleted
                                                        // recipients.
                                                        ApiManager.transactions.execute
                                                                (new ITransaction() {
                                                                    @Override
                                                                    public void execute(DatabaseWrapper st) {
                                                                        faxJob.save(st);
                                                                    }
                                                                });
                                                        FaxJobAdapter.this
                                                                .notifyDataSetChanged();
                                                    }
                                                });
                                    }
                                };
                            }
                        });
            }

            // This skips the recipients header before the index is compared with the recipients.
            idx -= 1;
            if (idx < faxJob.getRecipients().size()) {
                return faxJob.getRecipients()
                        .get(idx);
            }
            // Past the last recipient, no row exists in contact mode.
            idx -= faxJob.getRecipients().size();

        }

        // getCount never counts a contact-mode row beyond the two sections, so null is reached
        // only for an out-of-range position.
        return null;
    }

    /**
     * This mirrors getContactItem: each section header is Header, attachments map to Document_EDIT
     * and recipients to RECIPIENT_EDIT. Example with 2 attachments and 1 recipient: position 0 is
     * Header, 1 and 2 are Document_EDIT, 3 is Header and 4 is RECIPIENT_EDIT.
     */
    private int getContactViewType(int position) {
        int idx;

        if (0 < faxJob.getAttachments().size()) {
            // When the documents section exists, the index starts one past its header, and
            // position 0 is that header.
            idx = position - 1;
            if (position == 0) {
                return ItemType.Header.ordinal();
            } else if (idx < faxJob.getAttachments()
                    .size()) {
                return ItemType.Document_EDIT.ordinal();
            }
            // The index is made relative to the recipients section, the same way getContactItem
            // does it.
            idx -= faxJob.getAttachments()
                    .size();
        } else {
            // With no attachments, the recipients section starts at position 0.
            idx = position;
        }
        if (faxJob.getRecipients().size() > 0) {
            if (idx == 0) {
                return ItemType.Header.ordinal();
            }
            idx -= 1;
            if (idx < faxJob.getRecipients().size()) {
                return ItemType.RECIPIENT_EDIT.ordinal();
            }
            idx -= faxJob.getRecipients().size();

        }

        // Positions past both sections fall back to Header. getCount does not count such
        // positions.
        return ItemType.Header.ordinal();
    }

    /**
     * This is the fixed fax layout: documents header, documents, add document, recipients header,
     * recipients, add recipient, import CSV, cover header, cover page, an optional cover detail
     * row and the scheduled-on row. Example with 2 attachments, 3 recipients and attachmentOnly
     * false: 0 Header, 1–2 Document, 3 Add_DOCUMENT, 4 Header, 5–7 RECIPIENT, 8 ADD_RECIPIENT, 9
     * Import_CSV, 10 Header, 11 COVER_PAGE, 12 COVER_PAGE_DETAIL, 13 ScheduledOn.
     */
    private int getFaxViewType(int position) {

        int idx = position;
        if (position == 0) {
            return ItemType.Header.ordinal();
        }
        idx = position - 1;
        if (idx < faxJob.getAttachments()
                .size()) {
            return ItemType.Document.ordinal();
        }
        idx -= faxJob.getAttachments()
                .size();
        // Index 0 after the documents is the add-document row.
        if (idx == 0) {
            return ItemType.Add_DOCUMENT.ordinal();
        }
        // One past the add-document row is the recipients header.
        if (idx - 1 == 0) {
            return ItemType.Header.ordinal();
        }
        // Subtracting 2 skips the add-document row and the recipients header, so the index is
        // relative to the first recipient.
        idx -= 2;
        if (idx < faxJob.getRecipients().size()) {
            return ItemType.RECIPIENT.ordinal();
        }
        // After the recipients, four fixed rows follow: add recipient, import CSV, cover header
        // and cover page.
        idx -= faxJob.getRecipients().size();

        if (idx == 0) {
            return ItemType.ADD_RECIPIENT.ordinal();
        }
        if (idx - 1 == 0) {
            return ItemType.Import_CSV.ordinal();
        }
        if (idx - 2 == 0) {
            return ItemType.Header.ordinal();
        }
        if (idx - 3 == 0) {
            return ItemType.COVER_PAGE.ordinal();
        }
        // After skipping those four rows, the optional cover detail row comes next.
        idx -= 4;
        // The detail row exists only when a cover page is included. This must match the
        // conditional +1 in getCount.
        if (!faxJob.attachmentOnly) {
            if (idx == 0) {
                return ItemType.COVER_PAGE_DETAIL.ordinal();
            }
            idx -= 1;
        }
        // The scheduled-on row is always the last row in fax mode.
        if (idx == 0) {
            return ItemType.ScheduledOn.ordinal();
        }
        // Positions past the scheduled-on row fall back to Header. getCount does not count them.
        return ItemType.Header.ordinal();
    }

    /**
     * This mirrors getFaxViewType position by position. The action, cover page and cover detail
     * rows get null, because their binders ignore the item and read faxJob or their own label
     * instead.
     */
    Object getFaxItem(int position) {
        int idx;
        if (position == 0) {
            // The fax-mode documents header has a delete-all action. Unlike the contact-mode
            // version, it does not save the job afterwards.
            return new HeaderItem(context.getString(ResourceIds.documentsHeader), faxJob
                    .getAttachments().size(), true, true,
                    new ClickListenerProvider() {

                        @Override
                        public OnClickListener createClickListener() {
                            return new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    /* delete all files */
                                    for (final Attachment
                                            attachment : faxJob
                                            .getAttachments()) {
                                        /* first we delete the local file */
                                        FaxRepository.deleteAttachmentFile
                                                (context, attachment);
                                        // The attachment's stored files for this job are removed
                                        // after its local file is deleted.
                                        FileUtils.removeAttachment(context,
                                                faxJob.id, attachment.id);
                                        // Each attachment row is deleted in its own transaction.
                                        ApiManager.transactions.execute
                                                (new ITransaction() {
                                                    @Override
                                                    public void execute(DatabaseWrapper st) {
                                                        attachment.delete(st);
                                                    }
                                                });
                                    }
                                    // The loop walks the live list without changing it. The list
                                    // is cleared only after the loop, so no
                                    // ConcurrentModificationException is raised.
                                    faxJob.getAttachments().clear();
                                    notifyDataSetChanged();

                                }
                            };
                        }
                    });
        }
        // This skips the documents header, so the index counts attachments from 0.
        idx = position - 1;
        if (idx < faxJob.getAttachments()
                .size()) {
            return faxJob.getAttachments()
                    .get(idx);
        }
        idx -= faxJob.getAttachments()
                .size();
        if (idx == 0) {
            // This is the add-document row. Its binder shows a fixed label and needs no item.
            return null;
        }
        if (idx - 1 == 0) {
            // The recipients header carries a delete-all action with a spinner and a background
            // delete.
            return new HeaderItem(context.getString(ResourceIds.recipientsHeader), faxJob
                    .getRecipients().size(), true, true,
                    new ClickListenerProvider() {

                        @Override
                        public OnClickListener createClickListener() {

                            return new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final KProgressHUD progressDialog =
                                            KProgressHUD.create(context
                                                    , KProgressHUD
                                                            .Style.SPIN_INDETERMINATE);
                                    // The spinner is dismissed in the consumer once the background
                                    // loop has finished.
                                    progressDialog.show();
                                    // The map runs on a new thread because of
                                    // observeOn(Schedulers.newThread()). The consumer runs on the
                                    // main thread because of observeOn(mainThread).
                                    Observable.just(1).subscribeOn(Schedulers.newThread
                                            ()).observeOn(Schedulers.newThread()).map(new
                                            Function<Integer, String>() {
                                                @Override
                                                public String apply(Integer int_1) {
                                                    /* delete all recipients */
                                                    for (final FaxRecipient recipient : faxJob
                                                            .getRecipients()) {
                                                        ApiManager.transactions.execute(new ITransaction() {
                                                            @Override
                                                            public void execute(DatabaseWrapper st) {
                                                                recipient.delete(st);
                                                            }
                                                        });

                                                    }
                                                    // Each store row is deleted inside the loop; the
                                                    // in-memory list is cleared afterwards, on the main
                                                    // thread that reads it for the rows.
                                                    return "";
                                                }
                                            })
                                            .subscribeOn(AndroidSchedulers.mainThread())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Consumer<String>() {
                                                @Override
                                                public void accept(String s) {
                                                    // Dismissal, clearing and the refresh all happen on
                                                    // the main thread. The list is read there when rows
                                                    // are built.
                                                    progressDialog.dismiss();
                                                    faxJob.getRecipients().clear();
                                                    notifyDataSetChanged();
                                                }
                                            });
                                }
                            };
                        }
                    });
        }
        // Subtracting 2 skips the add-document row and the recipients header.
        idx -= 2;
        if (idx < faxJob.getRecipients().size()) {
            return faxJob.getRecipients()
                    .get(idx);
        }
        idx -= faxJob.getRecipients().size();
        // This is the add-recipient row; its binder shows only its label.
        if (idx == 0) {
            return null;
        }
        // This is the import CSV row; its binder shows only its label.
        if (idx - 1 == 0) {
            return null;
        }
        if (idx - 2 == 0) {
            // The cover page header hides its count and has no action. HeaderRenderer skips
            // setting a listener when the action is null.
            return new HeaderItem(
                    context.getString(ResourceIds.coverPageHeader), 0, false, false, null);
        }
        // This is the cover page checkbox row. Its binder reads faxJob.attachmentOnly directly.
        if (idx - 3 == 0) {
            return null;
        }
        idx -= 4;
        // The cover detail row's item is null, because its binder reads the subject, sender and
        // message straight from faxJob.
        if (!faxJob.attachmentOnly) {
            if (idx == 0) {
                return null;
            }
            idx -= 1;
        }
        if (idx == 0) {
            // A new entry is built on every getItem call. Its methods read faxJob when they are
            // called, so the row always shows the job's current schedule.
            return new ScheduleEntry() {

                @Override
                public String getTitle() {
                    return context.getString(ResourceIds.scheduledOnTitle);
                }

                @Override
                public String getValue() {
                    // scheduleEnabled is a nullable Boolean, so null counts as disabled. When it
                    // is enabled, the formatted date is shown, or an empty string when no date is
                    // set. When it is disabled, the "not set" text is shown.
                    if (faxJob.scheduleEnabled != null
                            && faxJob.scheduleEnabled) {
                        if (faxJob.scheduleDate != null) {
                            return DateFormatter
                                    .format(context,
                                            faxJob.scheduleDate);
                        }
                        return "";
                    }
                    return context.getString(ResourceIds.scheduleNotSet);
                }

                @Override
                public OnClickListener createClickListener() {
                    return new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The cast requires the host activity to be a CreateFaxJobActivity,
                            // because only it offers startForResult.
                            final CreateFaxJobActivity activity =
                                    (CreateFaxJobActivity) context;
                            activity.startForResult(new PickerResultHandler() {
                                @Override
                                public void
                                handleResult(int resultCode, Intent result) {
                                    LOGGER.debug("ARG_ENABLE_SCHEDULE on " +
                                            "activity");
                                    // Results other than RESULT_OK, such as a cancel, leave the
                                    // schedule as it was.
                                    if (resultCode == Activity.RESULT_OK) {
                                        boolean enabled = result
                                                .getBooleanExtra("enable_schedule", false);
                                        Date date = (Date) result
                                                .getSerializableExtra("schedule_date");
                                        // A missing date is logged and replaced with the current
                                        // time, so scheduleDate is never null after a successful
                                        // return.
                                        if (date == null) {
                                            LOGGER.error("schedule_date is null");
                                            date = new Date();
                                        }
                                        // The new values are kept in memory only and are not saved
                                        // here. The refresh updates the row text through getValue.
                                        faxJob.scheduleEnabled = enabled;
                                        faxJob.scheduleDate = date;
                                        notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public Intent getIntent() {
                                    Intent intent = new Intent(activity,
                                            ScheduleActivity.class);
                                    // scheduleEnabled is passed as a Boolean object. Java
                                    // therefore picks the Serializable overload of putExtra, and a
                                    // null value passes through without unboxing.
                                    intent.putExtra("enable_schedule",
                                            faxJob
                                                    .scheduleEnabled);
                                    intent.putExtra("schedule_date", faxJob
                                            .scheduleDate);
                                    return intent;
                                }
                            });
                        }
                    };
                }
            };
        }

        return null;
    }

    /**
     * This registers one binder for each of the 11 ItemType constants. The label strings are
     * resolved once, here, and not on every bind.
     */
    void registerRenderers() {
        rowRenderers.put(ItemType.Header, new HeaderRenderer());
        rowRenderers.put(ItemType.Add_DOCUMENT,
                new ActionLabelRenderer(context.getString(ResourceIds.addDocument)));
        rowRenderers.put(ItemType.Import_CSV,
                new ActionLabelRenderer(context.getString(ResourceIds.importCsv)));
        rowRenderers.put(ItemType.ADD_RECIPIENT,
                new AddRecipientRenderer(context.getString(ResourceIds.addRecipient)));
        rowRenderers.put(ItemType.RECIPIENT, new RecipientRenderer());
        rowRenderers.put(ItemType.Document, new DocumentRenderer());
        // The cover page row shows a checkbox that decides whether a cover page is sent along with
        // the attachments.
        rowRenderers.put(ItemType.COVER_PAGE, new RowBinder() {

            @Override
            public View inflate(LayoutInflater inflater,
                                View convertView,
                                ViewGroup parent,
                                Object item) {
                CoverPageHolder binding;

                // The standard recycling pattern: the holder is created and stored in the view's
                // tag only for a new view. A recycled view gets its holder back from the tag.
                if (convertView == null) {
                    binding = BaseViewHolder.create(CoverPageHolder.class, inflater, parent);
                    convertView = binding.getRootView();
                    convertView.setTag(binding);
                } else {
                    binding = (CoverPageHolder) convertView.getTag();
                }

                // The checkbox is the inverse of attachmentOnly: checked means a cover page is
                // included.
                binding.checkBox.setChecked(!faxJob.attachmentOnly);
                binding.checkBox.setOnCheckedChangeListener(new
                                                                    OnCheckedChangeListener() {

                                                                        @Override
                                                                        public void
                                                                        onCheckedChanged(CompoundButton
                                                                                                 buttonView,
                                                                                         boolean isChecked) {
                                                                            // Toggling saves the job and refreshes. The refresh
                                                                            // adds or removes the cover detail row, because
                                                                            // getCount and the layout depend on attachmentOnly.
                                                                            faxJob.attachmentOnly = !isChecked;
                                                                            ApiManager.transactions.execute(new ITransaction() {
                                                                                @Override
                                                                                public void execute(DatabaseWrapper st) {
                                                                                    faxJob.save(st);
                                                                                }
                                                                            });

                                                                            notifyDataSetChanged();
                                                                        }
                                                                    });
                return convertView;
            }
        });
        // The cover detail row holds the cover image picker, a preview button and the subject,
        // from and message inputs.
        rowRenderers.put(ItemType.COVER_PAGE_DETAIL, new RowBinder() {

            @Override
            public View inflate(LayoutInflater inflater,
                                View convertView,
                                ViewGroup parent,
                                Object item) {
                CoverPageDetailHolder binding;
                // The image click handler and the three text watchers are attached only when the
                // view is first created. A recycled view keeps them. They reach faxJob through the
                // adapter, so they follow setFaxJob.
                if (convertView == null) {
                    binding = BaseViewHolder.create(CoverPageDetailHolder.class, inflater, parent);

                    // One object serves as both the click listener and the result handler. It
                    // passes itself to startForResult, which uses getIntent to start the picker
                    // and handleResult for its answer.
                    class CoverPageClickHandler implements OnClickListener,
                            PickerResultHandler {
                        private CreateFaxJobActivity activity;
                        final FaxJobAdapter adapter;
                        CoverPageDetailHolder binding;

                        public
                        CoverPageClickHandler(FaxJobAdapter adapter,
                                              CreateFaxJobActivity activity,
                                              CoverPageDetailHolder binding) {
                            this.adapter = adapter;
                            this.activity = activity;
                            this.binding = binding;
                        }

                        @Override
                        public void onClick(View view) {
                            launchScreenSlide();
                        }

                        public int launchScreenSlide() {
                            // Whatever startForResult returns is passed through unchanged. The
                            // click listener ignores it.
                            return activity.startForResult(this);
                        }

                        @Override
                        public void handleResult(int resultCode, Intent
                                result) {
                            if (resultCode == Activity.RESULT_OK) {
                                final String coverPageId =
                                        result.getStringExtra
                                                ("cover_page_id");
                                // The chosen id is stored and saved before it is looked up. If no
                                // record in the list matches, the id is still kept and only the
                                // image stays unchanged.
                                adapter.faxJob.coverPageId =
                                        coverPageId;
                                ApiManager.transactions.execute(new ITransaction() {
                                    @Override
                                    public void execute(DatabaseWrapper st) {
                                        adapter.faxJob.save(st);
                                    }
                                });
                                Record selectedCover = null;
                                // This is a linear search for the first record whose id equals the
                                // chosen id.
                                for (Record record : adapter
                                        .coverPageList.records) {
                                    if (!record.id.equals(coverPageId)) {
                                        continue;
                                    }

                                    selectedCover = record;
                                    break;
                                }
                                if (selectedCover == null) {
                                    return;
                                }

                                // The thumbnail file of the matching record is decoded into a
                                // bitmap and shown in this holder's image view.
                                java.io.File thumbnailFile =
                                        RecordFiles.getThumbnail(activity,
                                                selectedCover);
                                binding.coverImage.setImageBitmap(BitmapFactory
                                        .decodeFile(thumbnailFile.getPath()));
                            }
                        }

                        @Override
                        public Intent getIntent() {
                            // The picker screen receives the current cover id and is expected to
                            // return the new one in the same "cover_page_id" extra.
                            Intent intent = new Intent(activity,
                                    ScreenSlideActivity
                                            .class);
                            intent.putExtra("cover_page_id", adapter.faxJob
                                    .coverPageId);
                            return intent;
                        }

                    }
                    ;

                    binding.coverImage.setOnClickListener(new CoverPageClickHandler(FaxJobAdapter.this,
                                    (CreateFaxJobActivity) context,
                                    binding));
                    // Each watcher copies the edited text into the job in memory. Nothing is saved
                    // to the store here.
                    binding.subjectInput
                            .setOnTextChangedListener(new TextWatcher() {

                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    faxJob.subject = s
                                            .toString();

                                }
                            });
                    binding.fromInput
                            .setOnTextChangedListener(new TextWatcher() {

                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    faxJob.from = s
                                            .toString();

                                }
                            });
                    binding.messageInput
                            .setOnTextChangedListener(new TextWatcher() {

                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                    faxJob.remarks = s
                                            .toString();

                                }
                            });

                    convertView = binding.getRootView();
                    convertView.setTag(binding);
                } else {
                    binding = (CoverPageDetailHolder) convertView.getTag
                            ();
                }
                // On every bind the inputs are refilled from the job, so a recycled row shows the
                // current job's values.
                binding.fromInput
                        .setText(faxJob.from);
                binding.messageInput
                        .setText(faxJob.remarks);
                binding.subjectInput
                        .setText(faxJob.subject);
                // The cover image is set only when the list is loaded and a record matches the
                // job's coverPageId. Otherwise the image view keeps what it showed before.
                if (coverPageList != null) {
                    Record selectedCover = null;
                    for (Record
                            record : coverPageList.records) {
                        if (!record.id.equals(faxJob.coverPageId)) {
                            continue;
                        }

                        selectedCover = record;
                        break;
                    }
                    if (selectedCover != null) {
                        java.io.File thumbnailFile = RecordFiles.getThumbnail(
                                context, selectedCover);
                        binding.coverImage.setImageBitmap(BitmapFactory
                                .decodeFile(thumbnailFile.getPath()));
                    }
                }
                // The preview listener is replaced on every bind. It looks the record up at click
                // time, so it uses the cover chosen most recently.
                binding.previewButton.setOnClickListener(new OnClickListener
                        () {

                    @Override
                    public void onClick(View v) {

                        // The preview does nothing when the cover list is missing, when no record
                        // matches the job's cover id, or when the template file does not exist.
                        if (coverPageList == null) {
                            return;
                        }
                        Record selectedCover = null;
                        for (Record
                                record : coverPageList.records) {
                            if (!record.id.equals(faxJob.coverPageId)) {
                                continue;
                            }

                            selectedCover = record;
                            break;
                        }
                        if (selectedCover == null) {
                            return;
                        }

                        java.io.File templateFile = RecordFiles
                                .getTemplateFile(context,
                                        selectedCover);
                        if (!templateFile.exists()) {
                            return;
                        }
                        // try-with-resources closes the stream even if reading fails. The template
                        // is read whole as UTF-8 text.
                        try (FileInputStream templateStream = new FileInputStream(templateFile)) {
                            String tempateContent = CharStreams
                                    .toString(new InputStreamReader(templateStream,
                                            "UTF-8"));
                            // The template text is filled from the job's fields, with the country
                            // loader for number handling, to produce the cover page HTML.
                            String html = FaxHtml.fillTemplate(context, countryLoader,
                                    tempateContent, faxJob);
                            String title = context.getString(ResourceIds.coverPreviewTitle
                            );
                            // The HTML becomes a PDF titled with the preview title. "CoverPage"
                            // and the job's pdfName are passed along, and the disposables let the
                            // caller cancel the work.
                            PdfGenerator.generatePdf(disposables, context, html, title, "CoverPage", faxJob.pdfName);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                })
                ;
                return convertView;
            }
        });
        rowRenderers.put(ItemType.Document_EDIT,
                new DocumentEditRenderer());
        rowRenderers.put(ItemType.RECIPIENT_EDIT,
                new RecipientEditRenderer());
        rowRenderers.put(ItemType.ScheduledOn, new ScheduledOnRenderer());
    }

    public boolean getContactMode() {
        return contactMode;
    }

    @Override
    public int getCount() {

        // There are no rows until both the country loader and the cover list are set. Row binders call
        // countryLoader.lookup and read coverPageList, so this guard keeps them from binding too
        // early.
        if (countryLoader == null || coverPageList == null) {
            return 0;
        }
        // Example in contact mode: 2 attachments and 0 recipients give 2 + 1 = 3 rows. The
        // recipients section is left out entirely, header included.
        int total = 0;
        if (contactMode) {

            if (faxJob.getAttachments().size() > 0) {
                total += faxJob.getAttachments().size() + 1;
            }
            if (faxJob.getRecipients().size() > 0) {
                total += faxJob.getRecipients().size() + 1;
            }


        } else {
            /* documents header, documents, add document, recipients header, recipients */
            total += faxJob.getAttachments().size() + 3 + faxJob
                    .getRecipients()
                    .size();

            /* add recipient, import csv, cover header, cover page */
            total +=
                    4;
            // The cover detail row is counted only when a cover page is included. getFaxViewType
            // and getFaxItem apply the same rule.
            if (!faxJob.attachmentOnly) {
                total += 1;
            }
            /* scheduled on */
            total += 1;
        }

        // The total equals the number of positions the matching view type and item methods can
        // resolve.
        return total;
    }

    @Override
    public Object getItem(int position) {
        // Mode selection is the same as in getItemViewType, so a position's item and its view type
        // always come from the same layout.
        if (!contactMode) {
            return getFaxItem(position);
        } else {
            return getContactItem(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable. After a delete, every later row
        // gets a new id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {

        if (!contactMode) {
            return getFaxViewType(position);
        } else {
            return getContactViewType(position);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The view type picks the binder, and the item from the same position is what that binder
        // casts and binds.
        int viewType = getItemViewType(position);

        Object item = getItem(position);
        // The view type is an ItemType ordinal, so it indexes values() directly. Reordering the
        // enum changes the numbers, but both sides stay consistent.
        ItemType type = ItemType.values()[viewType];
        View result = null;
        // Every ItemType is registered in registerRenderers, so the lookup finds a binder for
        // every type that the layout methods return.
        RowBinder renderer = rowRenderers.get(type);
        if (renderer != null) {
            try {
                result = renderer
                        .inflate(inflater, convertView, parent, item);
            } catch (Exception e) {
                // The error is logged and rethrown, so the list view still fails on it.
                LOGGER.error(e.getMessage());
                throw e;
            }

        }
        return result;
    }

    @Override
    public int getViewTypeCount() {

        // This returns 11, one per registered binder. It equals the number of ItemType constants,
        // so every ordinal used as a view type is below it, as BaseAdapter requires.
        return rowRenderers.size();
    }

    public void setCoverPageList(RecordList coverPageList) {
        // Only the field is set. Rows appear or change only after notifyDataSetChanged is called,
        // for example through setFaxJob.
        this.coverPageList = coverPageList;
    }

    public void setContactMode(boolean contactMode) {
        // Only the flag is set. Because both the layout and the count depend on it, callers must
        // trigger a refresh afterwards.
        this.contactMode = contactMode;
    }

    public void setCountryLoader(CountryLoader countryLoader) {
        // A null loader is ignored, and the previous loader and countries stay in place.
        if (countryLoader != null) {
            // The country list is taken from the new loader before the loader itself is stored.
            lineItems = countryLoader.getCountries();

            this.countryLoader = countryLoader;
        }
    }

    public void setFaxJob(FaxJob faxJob) {
        // Replacing the job refreshes the list right away. All listeners read the field, so they
        // act on the new job.
        this.faxJob = faxJob;
        notifyDataSetChanged();
    }

    /**
     * This is the item type for the scheduled-on row: a title, a value text and a click action,
     * all supplied by getFaxItem.
     */
    interface ScheduleEntry {

        public String getTitle();

        public String getValue();

        public OnClickListener createClickListener();
    }

    /**
     * The listener is built when a header row is bound, not when the header item is created.
     */
    interface ClickListenerProvider {
        public OnClickListener createClickListener();
    }

    /**
     * The binder shows only its fixed label. No click listener is set on the row here.
     */
    class AddRecipientRenderer implements RowBinder {
        String label;

        public AddRecipientRenderer(String name) {
            label = name;
        }

        @Override
        public View inflate(LayoutInflater inflater,
                            View convertView,
                            ViewGroup parent,
                            Object item) {
            ActionHolder binding;
            if (convertView == null) {
                binding = BaseViewHolder.create(ActionHolder.class, inflater, parent);
                convertView = binding.getRootView();
                convertView.setTag(binding);
            } else {
                binding = (ActionHolder) convertView.getTag();
            }
            binding.labelView.setText(label);

            return convertView;
        }
    }

    /**
     * This binds contact-mode document rows: a title, the size, a thumbnail and a delete button
     * for one attachment.
     */
    class DocumentEditRenderer implements RowBinder {

        @Override
        public View inflate(LayoutInflater inflater,
                            View convertView,
                            ViewGroup parent,
                            Object item) {
            DocumentEditHolder binding;
            // The item must be an Attachment, because getContactItem returns attachments for
            // Document_EDIT positions.
            final Attachment attachment = (Attachment) item;
            if (convertView == null) {
                binding = BaseViewHolder.create(DocumentEditHolder.class,
                        inflater, parent);
                // The check icon is hidden once, when the view is created. Recycled views keep it
                // hidden.
                binding.checkIcon
                        .setVisibility(View.GONE);
                convertView = binding.getRootView();
                convertView.setTag(binding);
            } else {
                binding = (DocumentEditHolder) convertView
                        .getTag();
            }
            // Titles may wrap onto a second line and are cut off after it.
            binding.titleView
                    .setSingleLine(false);
            binding.titleView.setMaxLines(2);
            binding.titleView.setText(attachment.title);
            // A size of 0 or less hides the size text. INVISIBLE keeps its space, so rows stay the
            // same height.
            if (attachment.size > 0) {
                binding.sizeView
                        .setVisibility(View.VISIBLE);
                binding.sizeView
                        .setText(ApiManager
                                .resources()
                                .getString(ResourceIds.attachmentSize, attachment.size));
            } else {
                binding.sizeView.setVisibility(View.INVISIBLE);
            }
            // Deleting one document removes its local file and stored files, deletes its row,
            // removes it from the list and refreshes.
            binding.deleteButton
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            /* first we delete the local file */
                            FaxRepository.deleteAttachmentFile
                                    (context, attachment);
                            FileUtils
                                    .removeAttachment(context,
                                            faxJob.id, attachment.id);
                            ApiManager.transactions.execute
                                    (new ITransaction() {
                                        @Override
                                        public void execute(DatabaseWrapper st) {
                                            attachment.delete(st);
                                        }
                                    });
                            faxJob.getAttachments()
                                    .remove(attachment);
                            notifyDataSetChanged();
                        }
                    });

            java.io.File
                    thumbnailFile =
                    FileUtils.getThumbnailFile(context,
                            attachment);
            // The attachment's thumbnail is shown when its file exists, and the placeholder image
            // is shown otherwise.
            if (thumbnailFile.exists()) {
                binding.thumbnailView.setImageURI(Uri
                        .fromFile
                                (thumbnailFile));
            } else {
                binding
                        .thumbnailView
                        .setImageResource
                                (DrawableRes.placeholder);
            }
            return convertView;
        }
    }

    /**
     * This binds the scheduled-on row from the ScheduleEntry that getFaxItem builds.
     */
    class ScheduledOnRenderer implements RowBinder {

        @Override
        public View inflate(LayoutInflater inflater,
                            View convertView,
                            ViewGroup parent,
                            Object item) {
            ScheduledOnHolder binding;
            if (convertView == null) {
                binding = BaseViewHolder.create(ScheduledOnHolder.class, inflater, parent);
                convertView = binding.getRootView();
                convertView.setTag(binding);
            } else {
                binding = (ScheduledOnHolder) convertView.getTag();
            }
            // The click listener is replaced on every bind with one made by the current entry.
            ScheduleEntry scheduleEntry = (ScheduleEntry) item;
            binding.titleView.setText(scheduleEntry.getTitle());
            binding.valueView.setText(scheduleEntry.getValue());
            binding.getRootView().setOnClickListener(scheduleEntry
                    .createClickListener());
            return convertView;
        }
    }

    /**
     * This binds fax-mode recipient rows. It flags numbers whose rate is zero and colours invalid
     * numbers red.
     */
    class RecipientRenderer implements RowBinder {

        @Override
        public View inflate(LayoutInflater inflater,
                            View convertView,
                            ViewGroup parent,
                            Object item) {
            RecipientHolder binding;

            final FaxRecipient recipient = (FaxRecipient)

                    item;
            if (convertView == null) {
                binding = BaseViewHolder.create(RecipientHolder.class, inflater, parent);
                convertView = binding.getRootView();
                convertView.setTag(binding);
            } else {
                binding = (RecipientHolder) convertView.getTag();
            }
            // The colours and the free label are reset on every bind, so a recycled row does not
            // keep the state of the recipient shown before.
            binding.freeLabel
                    .setVisibility(View.GONE);
            binding.numberView
                    .setTextColor(Color.BLACK);
            binding.nameView.setTextColor(Color.BLACK);

            // The recipient's number is checked against the country data. An invalid result turns
            // the name and the number red.
            PhoneNumberResult
                    phoneNumberResult =
                    countryLoader
                            .lookup(recipient.faxNumber);
            if (phoneNumberResult.isValid()) {
                PhoneNumberInfo
                        info = phoneNumberResult.getInfo();
                // compareTo is used because BigDecimal.equals also compares scale. A rate of 0.00
                // is equal to ZERO by compareTo but not by equals.
                if (info != null && info.getRate().compareTo(BigDecimal.ZERO) == 0) {
                    binding.freeLabel
                            .setVisibility(View.VISIBLE);
                }
            } else {
                binding.numberView
                        .setTextColor(Color.RED);
                binding.nameView
                        .setTextColor(Color.RED);
            }

            // A tap on the name opens the editor with focus on the name. A tap on the number opens
            // it with focus on the phone field.
            binding.nameView
                    .setOnClickListener(new OnClickListener
                            () {
                        @Override
                        public void onClick(View v) {
                            editRecipient(recipient, false);
                        }
                    });
            binding.numberView
                    .setOnClickListener(new OnClickListener
                            () {
                        @Override
                        public void onClick(View v) {
                            editRecipient(recipient, true);
                        }
                    });

            // This handler shows the popup menu with edit and remove for a recipient, and is also
            // shaped as a picker result handler for a contact pick.
            class ContactPickerHandler implements OnClickListener,
                    PickerResultHandler {

                PopupMenu

                        menu;
                /* never set, so picked contacts are not applied */
                int requestCode =
                        -1;

                RecipientHolder holder;

                FaxRecipient recipient;

                private CreateFaxJobActivity activity;

                public ContactPickerHandler(CreateFaxJobActivity activity,
                                            final RecipientHolder holder,
                                            final FaxRecipient recipient) {
                    this.activity = activity;
                    this.holder = holder;
                    this.recipient = recipient;
                    // A new popup is built for each bind and anchored to this row's contact
                    // button.
                    menu =
                            new PopupMenu(context, holder.contactButton)
                    ;

                    menu.getMenuInflater()
                            .inflate(MenuRes
                                    .CONTACT_MENU, menu.getMenu());
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(android.view.MenuItem item) {
                            int itemId = item.getItemId();
                            // Edit opens the editor focused on the phone field. Remove deletes the
                            // stored row, removes the recipient from the list and refreshes.
                            if (itemId == ViewIds.menuEdit) {
                                editRecipient(recipient, true);
                            } else if (itemId == ViewIds.menuRemove) {
                                ApiManager.transactions.execute(new ITransaction() {
                                    @Override
                                    public void execute(DatabaseWrapper st) {
                                        recipient.delete(st);
                                    }
                                });
                                faxJob.getRecipients().remove(recipient);
                                notifyDataSetChanged();
                            }
                            // Every menu item counts as handled, including ids that neither branch
                            // matches.
                            return true;
                        }
                    });
                }

                @Override
                public void onClick(View v) {
                    menu
                            .show();
                }

                @Override
                public void handleResult(int resultCode, Intent result) {
                    if (this.requestCode >= 0) {
                        if (resultCode == Activity.RESULT_OK) {
                            // The result's data URI names the contact that was picked. Only its
                            // number and display name are queried.
                            Uri contactUri = result.getData();
                            String[]
                                    projection =
                                    {Phone.NUMBER, Phone.DISPLAY_NAME};
                            Cursor cursor =
                                    activity.getContentResolver().query(
                                            contactUri, projection, null,
                                            null, null
                                    );
                            if (cursor != null) {
                                try

                                {
                                    // Only the first row of the cursor is read, and the finally
                                    // block closes the cursor whether or not reading fails.
                                    if (cursor.moveToFirst()) {
                                        int
                                                phoneColumn =
                                                cursor
                                                        .getColumnIndex(Phone.NUMBER);
                                        String
                                                number =
                                                cursor
                                                        .getString
                                                                (phoneColumn);
                                        int
                                                nameColumn =
                                                cursor
                                                        .getColumnIndex(Phone.DISPLAY_NAME);
                                        String
                                                name =
                                                cursor
                                                        .getString
                                                                (nameColumn);
                                        // Only the views are updated; the recipient object is not
                                        // changed.
                                        holder.nameView.setText(name);
                                        holder.numberView.setText(number);
                                    }
                                } finally {
                                    cursor.close();
                                }
                            }
                        }
                    }
                }

                @Override
                public Intent getIntent() {
                    // The pick is narrowed to the phone-number MIME type, so the picker lists
                    // phone entries rather than whole contacts.
                    Intent i = new Intent
                            (Intent.ACTION_PICK,
                                    ContactsContract
                                            .Contacts.CONTENT_URI
                    );
                    i.setType
                            ("vnd.android.cursor.dir/phone_v2");
                    return i;
                }

            }
            ;
            // A fresh handler, with its own popup menu, is attached to this row's contact button
            // on every bind.
            binding.contactButton
                    .setOnClickListener(new ContactPickerHandler
                            ((CreateFaxJobActivity)
                                    context, binding, recipient)
            )
            ;
            binding.nameView.setText(recipient.name);
            String phoneStr = recipient.faxNumber;
            // With the empty region, libphonenumber accepts only numbers written with a leading
            // plus and country code. Any other number fails to parse and is shown as stored.
            try {
                Phonenumber.PhoneNumber
                        parsed =
                        PhoneNumberUtil
                                .getInstance()
                                .parse(recipient.faxNumber, "");
                phoneStr = PhoneNumberUtil
                        .getInstance()
                        .format(parsed,
                                PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL
                        );
            } catch (Exception e) {
                // keep the number as entered
            }
            binding.numberView.setText(phoneStr);
            return convertView;
        }

        /**
         * Opens the contact number dialog for an existing recipient and does nothing until the
         * country loader is set. The recipient must be in faxJob.getRecipients(), because a list result
         * replaces it at its index.
         */
        void editRecipient(final FaxRecipient recipient, boolean focusedOnPhone) {
            if (countryLoader == null) {
                LOGGER.error("faxNumberParser not ready!");
                return;
            }
            // A new dialog is built for each edit and shares the adapter's country loader.
            ContactNumberDialog dialog = new ContactNumberDialog((CreateFaxJobActivity)
                    context, countryLoader);
            // The dialog answers in one of two ways: a list of entries that replaces the
            // recipient, or a single number and name that edits it in place.
            dialog.setListener(new FaxListCallback() {
                @Override
                public void onListLoaded(ArrayList<SearchableItem> fxList) {
                    List<FaxRecipient> recipients;
                    recipients = faxJob.getRecipients();
                    // The recipient's position is recorded first, so the new entries can go
                    // exactly where it was.
                    int idx = recipients.indexOf(recipient);
                    final AtomicInteger duplicated = new AtomicInteger(0);
                    final AtomicInteger validFax = new AtomicInteger(0);
                    final AtomicInteger invalidFax = new AtomicInteger(0);
                    // An empty list changes nothing, and the original recipient stays.
                    if (!fxList.isEmpty()) {
                        ApiManager.transactions.execute(new ITransaction() {
                            @Override
                            public void
                            execute(DatabaseWrapper st) {
                                recipient.delete(st);
                            }
                        });
                        // The original recipient is removed before the key set is built, so its
                        // own number and name do not count as a duplicate. If every entry turns
                        // out to be a duplicate, it stays removed and nothing takes its place.
                        recipients.remove(idx);
                        ArrayList<FaxRecipient> insertRecipients = new
                                ArrayList<FaxRecipient>();
                        HashSet<String> innerSet = new
                                HashSet<String>();
                        // Keys have the form "number;name", with both parts trimmed, so spaces
                        // around a value do not hide a duplicate.
                        for (FaxRecipient
                                existing : faxJob.getRecipients()) {
                            String key = String.format("%s;%s",
                                    existing.faxNumber.trim(), existing
                                            .name.trim());
                            innerSet.add(key);
                        }
                        // Each entry's name field holds the number and its detail field holds the
                        // person's name, so the key matches the stored recipients' keys. Example:
                        // with "N1;Ann" already present, an entry with name N1 and detail Ann is
                        // counted as a duplicate and skipped.
                        for (SearchableItem item : fxList) {
                            String entry = String.format("%s;%s", item.name
                                    .trim(), item.detail.trim());
                            if (innerSet.contains(entry)) {
                                duplicated.set(duplicated.get() +
                                        1);
                                continue;
                            }
                            // Adding the key right away makes a repeat within the same list count
                            // as a duplicate too.
                            innerSet.add(entry);
                            FaxRecipient newRecipient = new FaxRecipient();
                            newRecipient
                                    .faxNumber = item.name;
                            newRecipient.name =
                                    item.detail;
                            newRecipient.countryCode = CountryLoader.countryCodeOf(item.name);
                            newRecipient.setFaxJob(faxJob);
                            // Invalid numbers are only counted; they are inserted anyway.
                            if
                                    (!countryLoader.lookup(item.name.trim()).isValid()) {
                                invalidFax.set(invalidFax
                                        .get() + 1);
                            } else {
                                validFax.set(validFax
                                        .get() + 1);
                            }
                            insertRecipients.add(newRecipient);
                        }
                        // All new recipients are saved together in one batch transaction instead
                        // of one transaction each.
                        FastStoreModelTransaction saveTransaction = FastStoreModelTransaction
                                .saveBuilder(FlowManager
                                        .getModelAdapter(FaxRecipient.class))
                                .addAll
                                        (insertRecipients)
                                .build();

                        ApiManager.transactions.execute(saveTransaction);
                        // Inserting from the last entry to the first at the same index keeps the
                        // list order. With [A, C], idx 1 and new [X, Y], Y is added first, giving
                        // [A, Y, C], then X, giving [A, X, Y, C].
                        for (int offset =
                             insertRecipients.size() - 1;
                             offset >= 0;
                             offset -= 1) {
                            recipients
                                    .add(idx, insertRecipients
                                            .get(offset));
                        }
                        notifyDataSetChanged();
                        String
                                message =
                                ImportSummary
                                        .summarize(validFax
                                                        .get(),
                                                duplicated.get(),
                                                invalidFax
                                                        .get());
                        // The summary of valid, duplicate and invalid counts is shown only when
                        // ImportSummary returns text.
                        if (!message.isEmpty()) {
                            DialogHelper.showAlert(context, "", message);
                        }
                    }
                }

                @Override
                public void onItemSelected(String number,
                                           String name) {
                    // The recipient is edited in place, its country code is derived from the new
                    // number, and it is saved and shown again.
                    recipient.faxNumber = number;
                    recipient.name = name;
                    recipient.countryCode = CountryLoader.countryCodeOf(number);
                    ApiManager.transactions.execute(new ITransaction() {
                        @Override
                        public void
                        execute(DatabaseWrapper st) {
                            recipient.save(st);
                        }
                    });
                    notifyDataSetChanged();
                }
            });
            // The dialog is set up with the current number and name before it is shown.
            dialog.setFocusOnPhone(focusedOnPhone);
            dialog.setPhoneNumber(recipient.faxNumber);
            dialog.setInitialInput(recipient.name);
            dialog.show();
        }
    }

    /**
     * This binds contact-mode recipient rows: the name, the normalized number and a delete button.
     */
    class RecipientEditRenderer implements RowBinder {

        @Override
        public View inflate(LayoutInflater inflater,
                            View convertView,
                            ViewGroup parent,
                            Object item) {
            RecipientEditHolder
                    binding;
            final FaxRecipient
                    recipient = (FaxRecipient)
                    item;
            if (convertView == null) {
                binding = BaseViewHolder.create(RecipientEditHolder.class, inflater, parent);

                convertView = binding.getRootView();
                convertView.setTag(binding);
            } else {
                binding =
                        (RecipientEditHolder)
                                convertView
                                        .getTag();
            }
            binding.nameView.setText(recipient.name);
            // The number is shown in the form produced by PhoneNormalizer, not as stored.
            binding.numberView
                    .setText(PhoneNormalizer.normalize(recipient.faxNumber));

            binding.deleteButton
                    .setOnClickListener(new OnClickListener
                            () {
                        @Override
                        public void onClick(View v) {
                            // The recipient is removed from the job's list, and the refresh
                            // rebuilds the section without it.
                            faxJob.getRecipients()
                                    .remove(recipient);
                            notifyDataSetChanged();

                        }
                    });
            return convertView;
        }

    }

    /**
     * This is shared by the add-document and import CSV rows. It binds only the label given at
     * registration and sets no click listener.
     */
    class ActionLabelRenderer implements RowBinder {
        String label;

        public ActionLabelRenderer(String name) {
            label = name;
        }

        @Override
        public View inflate(LayoutInflater inflater,
                            View convertView,
                            ViewGroup parent,
                            Object item) {
            ActionHolder binding;
            if (convertView == null) {
                binding = BaseViewHolder.create(ActionHolder.class, inflater, parent);
                convertView = binding.getRootView();
                convertView.setTag(binding);
            } else {
                binding = (ActionHolder) convertView.getTag();
            }
            binding.labelView.setText(label);
            return convertView;
        }
    }

    /**
     * This binds every section header from a HeaderItem. The count and the action button are shown
     * or hidden per header.
     */
    class HeaderRenderer implements RowBinder {

        @Override
        public View inflate(LayoutInflater inflater,
                            View convertView,
                            ViewGroup parent,
                            Object item) {
            HeaderHolder binding;
            HeaderItem header = (HeaderItem) item;
            if (convertView == null) {
                binding = BaseViewHolder
                        .create(HeaderHolder.class, inflater, parent);
                convertView = binding.getRootView();
                convertView.setTag(binding);
            } else {
                binding = (HeaderHolder) convertView.getTag();
            }
            binding.titleView
                    .setText(header.getTitle());
            binding.countView
                    .setText(String.valueOf(header
                            .getCount()));
            // A hidden count stays INVISIBLE and keeps its space, while a hidden action is GONE
            // and takes none.
            if (header.isCountVisible()) {
                binding.countView.setVisibility(View.VISIBLE);
            } else {
                binding.countView.setVisibility(View.INVISIBLE);
            }
            if (header.isActionVisible()) {
                binding.actionView.setVisibility(View.VISIBLE);
            } else {
                binding.actionView.setVisibility(View.GONE);
            }
            // Only the cover page header has a null action, and that header also hides its action
            // view.
            if (header.action != null) {
                binding.actionView.setOnClickListener(header.action
                        .createClickListener());
            }
            return convertView;
        }

    }

    /**
     * This binds fax-mode document rows, with a thumbnail that opens the file and a popup menu for
     * order, PDF edit, scan and delete.
     */
    class DocumentRenderer implements RowBinder {

        @Override
        public View inflate(LayoutInflater inflater,
                            View convertView,
                            ViewGroup parent,
                            Object item) {
            final Attachment attachment = (Attachment) item;
            DocumentHolder binding;
            if (convertView == null) {
                binding = BaseViewHolder.create(DocumentHolder.class, inflater, parent);
                binding.checkIcon.setVisibility(View.GONE);
                convertView = binding.getRootView();
                convertView.setTag(binding);
            } else {
                binding = (DocumentHolder) convertView
                        .getTag();
            }
            binding.titleView
                    .setSingleLine(false);
            binding.titleView.setMaxLines(2);
            binding.titleView.setText(attachment.title);
            if (attachment.size > 0) {
                binding.sizeView
                        .setVisibility(View.VISIBLE);
                binding.sizeView
                        .setText(ApiManager
                                .resources()
                                .getString(ResourceIds.attachmentSize, attachment
                                        .size));
            } else {
                binding.sizeView.setVisibility(View.INVISIBLE);
            }
            // A tap on the thumbnail opens the attachment through FileUtils.
            binding.thumbnailView
                    .setOnClickListener(new AttachmentViewClick(
                            (CreateFaxJobActivity) context
                            , attachment));
            // The menu listener is built once per bind and shows this row's popup, anchored to the
            // more button.
            class AttachmentMenuClick implements OnClickListener {

                CreateFaxJobActivity activity;

                final DocumentRenderer documentRenderer;
                DocumentHolder holder;

                Attachment attachment;
                PopupMenu

                        menu;

                public AttachmentMenuClick(final DocumentRenderer documentRenderer,
                                           CreateFaxJobActivity activity,
                                           DocumentHolder holder,
                                           Attachment attachment) {
                    this.documentRenderer = documentRenderer;
                    this.activity = activity;
                    this.holder = holder;
                    this.attachment = attachment;
                    menu =
                            new PopupMenu(context, holder.moreButton)
                    ;

                    menu.getMenuInflater()
                            .inflate(MenuRes
                                    .ATTACHMENT_MENU, menu.getMenu());

                    // The menu listener keeps the attachment and the activity its row was bound
                    // with, so menu actions act on that attachment even after the list changes.
                    class AttachmentMenuListener implements PopupMenu
                            .OnMenuItemClickListener {

                        final DocumentRenderer documentRenderer;
                        final Attachment attachment;

                        final CreateFaxJobActivity activity;

                        final AttachmentMenuClick menuClick;

                        AttachmentMenuListener(AttachmentMenuClick menuClick,
                                               DocumentRenderer documentRenderer,
                                               Attachment attachment,
                                               CreateFaxJobActivity activity) {
                            this.menuClick = menuClick;
                            this.documentRenderer = documentRenderer;
                            this.attachment = attachment;
                            this.activity = activity;
                        }

                        @Override
                        public boolean onMenuItemClick(android
                                                               .view.MenuItem item) {
                            int itemId = item.getItemId();
                            // Order: the job is saved, then the reorder screen is started with the
                            // job id. Any result, even a cancel, makes the activity reload the job
                            // by that id.
                            if (itemId == ViewIds.menuOrder) {
                                class SaveOrderTask implements ITransaction {

                                    final AttachmentMenuListener listener;

                                    SaveOrderTask(AttachmentMenuListener listener) {
                                        this.listener = listener;
                                    }

                                    @Override
                                    public void execute(DatabaseWrapper st) {
                                        faxJob.save(st);
                                    }
                                }
                                class OrderAttachmentResult implements PickerResultHandler {

                                    final AttachmentMenuListener listener;

                                    OrderAttachmentResult(AttachmentMenuListener listener) {
                                        this.listener = listener;
                                    }

                                    @Override
                                    public void handleResult(int resultCode, Intent result) {
                                        LOGGER
                                                .debug
                                                        ("ORDER_ATTACHMENT_REQUEST_CODE on" +
                                                                " activity");
                                        listener.menuClick.activity
                                                .reloadFaxJobById
                                                        (faxJob
                                                                .id);
                                    }

                                    @Override
                                    public Intent getIntent() {
                                        Intent i = new Intent
                                                (listener.menuClick.activity,
                                                        OrderableListActivity
                                                                .class
                                                );
                                        i.putExtra
                                                ("ARG_FAXJOB_ID",
                                                        faxJob
                                                                .id);
                                        return i;
                                    }

                                }

                                ;
                                // Saving first runs before the reorder screen is started, so the
                                // stored job has the latest in-memory changes when that screen
                                // opens.
                                ApiManager.transactions.execute(new SaveOrderTask(this));
                                menuClick.activity
                                        .startForResult(new
                                                OrderAttachmentResult(this));
                            } else if (itemId == ViewIds.menuEditPdf) {
                                // The attachment is opened for editing with the given request
                                // code.
                                FileUtils.openAttachment
                                        (menuClick.activity,
                                                menuClick.attachment,
                                                1003
                                        );
                            } else if (itemId == ViewIds.menuScan) {
                                // Scan: getIntent opens the PDF scanner screen for the attachment.
                                // handleResult stores the returned images and then deletes,
                                // replaces or keeps the attachment according to the status that
                                // comes back.
                                class PdfScanResultHandler implements
                                        PickerResultHandler {

                                    final AttachmentMenuListener listener;

                                    PdfScanResultHandler(AttachmentMenuListener listener) {
                                        this.listener = listener;
                                    }

                                    @Override
                                    public void handleResult(int resultCode, Intent result) {
                                        // Only a cancel is ignored. Other codes store the scan
                                        // images, but only RESULT_OK acts on the status.
                                        if (resultCode != Activity.RESULT_CANCELED) {
                                            if (result
                                                    .getExtras() != null) {
                                                /* set once the background job owns the temp files */
                                                boolean done = false;
                                                // These are the temporary image files. They are
                                                // deleted either by the background job or by the
                                                // finally block below, never by both.
                                                ArrayList<File> files = new
                                                        ArrayList<File>();
                                                try {
                                                    ScanResult scanResult
                                                            = new
                                                            ScanResult(
                                                            context,
                                                            result.getExtras());
                                                    java.io.File pdfFile =
                                                            scanResult.getPdfFile();
                                                    List<java.io.File>
                                                            imageFiles =
                                                            scanResult.getImageFiles();
                                                    String status =
                                                            scanResult
                                                                    .getStatus();
                                                    files.addAll
                                                            (imageFiles);

                                                    // The images and the PDF are stored under the key
                                                    // "<jobId>_<attachmentId>", so they stay tied to
                                                    // this attachment.
                                                    ScanImageStore.save(imageFiles, pdfFile,
                                                            context,
                                                            faxJob.id + "_" + listener.attachment.id
                                                    );
                                                    if (resultCode == Activity.RESULT_OK) {
                                                        // DELETED removes the attachment the same way as the
                                                        // Delete menu item. Any other status except CHANGED
                                                        // leaves the attachment as it is.
                                                        if (status.equals("DELETED")) {
                                                            class RemoveAttachmentTask implements ITransaction {

                                                                final PdfScanResultHandler handler;

                                                                RemoveAttachmentTask(PdfScanResultHandler handler) {
                                                                    this.handler = handler;
                                                                }

                                                                @Override
                                                                public void execute(DatabaseWrapper st) {
                                                                    handler.listener.attachment.delete(st);
                                                                }
                                                            }
                                                            FaxRepository.deleteAttachmentFile
                                                                    (context, attachment);
                                                            FileUtils
                                                                    .removeAttachment(context,
                                                                            faxJob
                                                                                    .id,
                                                                            attachment
                                                                                    .id);
                                                            ApiManager.transactions
                                                                    .execute(new RemoveAttachmentTask(this));
                                                            // The attachment is removed from the list after its
                                                            // stored row has been scheduled for deletion. The
                                                            // refresh then drops its row.
                                                            faxJob
                                                                    .getAttachments()
                                                                    .remove(listener.attachment);
                                                            notifyDataSetChanged();
                                                        } else if (status.equals
                                                                ("CHANGED")) {
                                                            /*
                                                             * PDF is changed:
                                                             * overwrite the pdf file, save the attachment,
                                                             * update the thumbnail and refresh the view
                                                             */
                                                            if (pdfFile == null) {
                                                                // Returning here still runs the finally block, and
                                                                // because done is still false the temporary images
                                                                // are deleted.
                                                                LOGGER.error
                                                                        ("cannot get the " +
                                                                                "pdf file " +
                                                                                "PDF_CHANGED");
                                                                return;
                                                            }
                                                            if (!pdfFile.exists()) {
                                                                return;
                                                            }

                                                            class ReplaceAttachmentTask implements ITransaction {

                                                                final PdfScanResultHandler handler;

                                                                ReplaceAttachmentTask(PdfScanResultHandler handler) {
                                                                    this.handler = handler;
                                                                }

                                                                @Override
                                                                public void execute(DatabaseWrapper st) {
                                                                    handler.listener.attachment.save(st);
                                                                }
                                                            }
                                                            // The stored file is replaced with the new PDF, and
                                                            // the attachment row is saved.
                                                            FileUtils
                                                                    .replaceAttachmentFile
                                                                            (context, attachment, pdfFile);
                                                            ApiManager.transactions
                                                                    .execute(new ReplaceAttachmentTask(this));
                                                            // update the thumbnail here
                                                            String pdfName = pdfFile.getAbsolutePath();
                                                            // The thumbnail is replaced only when the PDF
                                                            // engine reads a page from the new PDF;
                                                            // otherwise the old thumbnail stays.
                                                            if (PdfService.getInstance
                                                                    ().getEngine().getPageCount
                                                                    (pdfName, "") > 0) {
                                                                // Page 0 of the new PDF is rendered and saved as the
                                                                // attachment's thumbnail.
                                                                Bitmap bitmap = PdfService
                                                                        .getInstance()
                                                                        .getEngine()
                                                                        .getBitmap(pdfName,
                                                                                "", 0);
                                                                FileUtils.setThumbnail(activity,
                                                                        listener.attachment,
                                                                        bitmap);
                                                            }
                                                            // From here on the background job owns the temporary
                                                            // files, so the finally block leaves them alone.
                                                            done =
                                                                    true;
                                                            notifyDataSetChanged();
                                                            // The spinner covers the background save and cleanup
                                                            // and is dismissed by DismissProgressCallback.
                                                            final KProgressHUD progressDialog =
                                                                    KProgressHUD
                                                                            .create(context
                                                                                    ,
                                                                                    KProgressHUD
                                                                                            .Style
                                                                                            .SPIN_INDETERMINATE);
                                                            progressDialog
                                                                    .show();


                                                            // On a background thread, the scan result name is
                                                            // saved for this attachment and then each temporary
                                                            // image is deleted.
                                                            class TempFileCleanupFunc implements Function<Integer, String> {
                                                                final PdfScanResultHandler handler;

                                                                final ScanResult scanResult;
                                                                final ArrayList files;

                                                                TempFileCleanupFunc(PdfScanResultHandler handler, ScanResult scanResult, ArrayList files) {
                                                                    this.handler = handler;
                                                                    this.scanResult = scanResult;
                                                                    this.files = files;
                                                                }

                                                                @Override
                                                                public String
                                                                apply
                                                                        (Integer
                                                                                 int_1) {
                                                                    AttachmentMenuListener
                                                                            listener =
                                                                            handler.listener;
                                                                    FileUtils
                                                                            .saveScanResult
                                                                                    (context,
                                                                                            faxJob
                                                                                                    .id,
                                                                                            listener
                                                                                                    .attachment
                                                                                                    .id
                                                                                            ,
                                                                                            scanResult
                                                                                                    .getName()
                                                                                    );
                                                                    // remove the scanned images
                                                                    try
                                                                    {
                                                                        for (Object
                                                                                entry : files) {
                                                                            java.io.File file = (java.io.File) entry;
                                                                            // Each file has its own try block, so one failed
                                                                            // delete does not stop the others.
                                                                            try {
                                                                                if (file.exists()) {
                                                                                    Log
                                                                                            .d(
                                                                                                    TAG,
                                                                                                    String
                                                                                                            .format(
                                                                                                                    "delete " +
                                                                                                                            "temp " +
                                                                                                                            "file" +
                                                                                                                            ":" +
                                                                                                                            " %s",
                                                                                                                    file
                                                                                                                            .getAbsoluteFile())
                                                                                    );
                                                                                    file.delete();
                                                                                }
                                                                            } catch (Exception
                                                                                    e_1) {
                                                                                LOGGER
                                                                                        .error(e_1
                                                                                                .getMessage
                                                                                                        ());
                                                                            }
                                                                        }
                                                                    } catch (Exception e) {
                                                                        LOGGER.error(e.getMessage());
                                                                    }
                                                                    // The returned string only signals completion;
                                                                    // DismissProgressCallback ignores it.
                                                                    return "aaa";
                                                                }
                                                            }
                                                            // This runs on the main thread and only dismisses
                                                            // the spinner.
                                                            class DismissProgressCallback implements Consumer<String> {
                                                                final PdfScanResultHandler handler;

                                                                private final KProgressHUD progress;

                                                                DismissProgressCallback(PdfScanResultHandler handler, KProgressHUD progress) {
                                                                    this.handler = handler;
                                                                    this.progress = progress;
                                                                }

                                                                @Override
                                                                public void
                                                                accept
                                                                        (String
                                                                                 s) {

                                                                    progress.dismiss();
                                                                }
                                                            }
                                                            /*
                                                             * on a background thread store the scan result
                                                             * and clear the temp files, then dismiss the
                                                             * spinning dialog
                                                             */
                                                            Observable.just
                                                                    (1).subscribeOn
                                                                    (Schedulers
                                                                            .newThread())
                                                                    .observeOn(Schedulers
                                                                            .newThread())
                                                                    .map(new
                                                                            TempFileCleanupFunc(this, scanResult, files)
                                                                    )
                                                                    .subscribeOn(AndroidSchedulers
                                                                            .mainThread())
                                                                    .observeOn(AndroidSchedulers
                                                                            .mainThread())
                                                                    .subscribe(new
                                                                            DismissProgressCallback(this, progressDialog)
                                                                    )
                                                            ;
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    // Any failure while the result is handled is only
                                                    // logged, and the finally block still cleans up the
                                                    // temporary files when done is false.
                                                    LOGGER.error(e.getMessage());
                                                } finally {
                                                    // This cleans up on every path that did not hand the
                                                    // files to the background job: other result codes,
                                                    // other statuses, early returns and exceptions.
                                                    if (!done) {
                                                        try {
                                                            for (java.io.File
                                                                    file : files) {
                                                                try {
                                                                    if (file.exists()) {
                                                                        Log
                                                                                .d(
                                                                                        TAG,
                                                                                        String
                                                                                                .format(
                                                                                                        "delete " +
                                                                                                                "temp file: " +
                                                                                                                "%s",
                                                                                                        file
                                                                                                                .getAbsoluteFile())
                                                                        );
                                                                        file.delete();
                                                                    }
                                                                } catch (Exception e_1) {
                                                                    LOGGER.error(e_1
                                                                            .getMessage());
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            LOGGER.error(e.getMessage());
                                                        }

                                                    }
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public Intent getIntent() {
                                        // An intent is built only for an attachment that is
                                        // available and whose file name is a PDF. Otherwise an
                                        // error is logged and null is returned.
                                        java.io.File
                                                pdfFile =
                                                FileUtils
                                                        .getPdfFile(context,
                                                                listener.attachment
                                        );
                                        if (listener.attachment
                                                .isAvailable()) {
                                            if (FileUtils
                                                    .isPdf(pdfFile
                                                            .getName())) {
                                                Intent intent =
                                                        new Intent(context,
                                                                PdfActivity.class
                                                        );
                                                // The page width and height come from the user's
                                                // page size setting in the default shared
                                                // preferences.
                                                app.print.PaperSize
                                                        size =
                                                        PaperSizes
                                                                .paperSizeFor(UserSettings
                                                                        .fromPreferences
                                                                                (
                                                                                        PreferenceManager
                                                                                                .getDefaultSharedPreferences
                                                                                                        (context))
                                                                        .getPageSize()
                                                        );
                                                intent
                                                        .putExtra("pageWidth",
                                                                size
                                                                        .getWidth()
                                                        );
                                                intent
                                                        .putExtra("pageHeight",
                                                                size
                                                                        .getHeight()
                                                        );
                                                intent.putExtra
                                                        ("pdf",
                                                                pdfFile
                                                                        .getAbsolutePath()
                                                        );
                                                intent.putExtra
                                                        ("isDetect",
                                                                false);
                                                intent.putExtra
                                                        ("isExtStorage",
                                                                true);
                                                intent.putExtra
                                                        ("isBlackAndWhite",
                                                                listener
                                                                        .attachment
                                                                        .blackAndWhite);
                                                // Earlier scan images for this job and attachment
                                                // are passed along only when there are any.
                                                ArrayList<String> imgArray =
                                                        FileUtils
                                                                .getImagePaths
                                                                        (context,
                                                                                faxJob.id,
                                                                                listener
                                                                                        .attachment
                                                                                        .id);
                                                if (imgArray != null &&
                                                        imgArray.size() > 0) {
                                                    intent
                                                            .putStringArrayListExtra(
                                                                    "images",
                                                                    imgArray
                                                            );
                                                }
                                                return intent;
                                            }
                                            LOGGER.error("not pdf file !!!!");
                                        } else {
                                            LOGGER.error
                                                    ("attachment not exist!");
                                        }
                                        return null;
                                    }

                                }

                                ;
                                menuClick.activity
                                        .startForResult(new
                                                PdfScanResultHandler(this));
                            } else if (itemId == ViewIds.menuDelete) {
                                // Delete removes the local file and the stored files, removes the
                                // attachment from the list, deletes its row and refreshes.
                                class DeleteAttachmentTask implements ITransaction {

                                    final AttachmentMenuListener listener;

                                    DeleteAttachmentTask(AttachmentMenuListener listener) {
                                        this.listener = listener;
                                    }

                                    @Override
                                    public void execute(DatabaseWrapper st) {
                                        listener.attachment.delete(st);
                                    }
                                }
                                /* first we delete the local file */
                                FaxRepository.deleteAttachmentFile
                                        (context, attachment);
                                FileUtils
                                        .removeAttachment(context,
                                                faxJob.id, attachment.id);
                                faxJob.getAttachments()
                                        .remove(menuClick.attachment);
                                ApiManager.transactions
                                        .execute(new DeleteAttachmentTask(this));

                                notifyDataSetChanged();
                            }
                            // Every menu item counts as handled, whichever branch, if any, ran.
                            return true;
                        }
                    }

                    ;
                    // The listener gets the menu click, the renderer, the attachment and the
                    // activity, so nested handlers can reach them.
                    menu.setOnMenuItemClickListener(new AttachmentMenuListener
                            (this,
                                    documentRenderer
                                    , attachment,

                                    activity));
                }

                @Override
                public void onClick(View v) {
                    menu
                            .show();
                }
            }
            ;
            // A new menu click handler, with its own popup, is attached on every bind.
            binding.moreButton.setOnClickListener(new AttachmentMenuClick
                    (this, (CreateFaxJobActivity)
                            context, binding, attachment));
            java.io.File
                    thumbnailFile =
                    FileUtils.getThumbnailFile(context,
                            attachment);
            if (thumbnailFile.exists()) {
                // Clearing the drawable first resets the ImageView's stored URI. setImageURI then
                // reads the file again even if the path is the same, so a thumbnail rewritten
                // after a scan is shown.
                binding
                        .thumbnailView.setImageDrawable(
                        null);
                binding.thumbnailView
                        .setImageURI(Uri
                                .fromFile(
                                        thumbnailFile
                                ));
            } else {
                binding
                        .thumbnailView
                        .setImageResource
                                (DrawableRes.placeholder);
            }
            return convertView;
        }
    }

    /**
     * This holds what a section header shows: the title, a count, whether the count and the action
     * are visible, and an optional provider for the action's click listener.
     */
    class HeaderItem {

        boolean countVisible;

        boolean actionVisible;

        ClickListenerProvider action;
        int count;
        String title;

        public HeaderItem(String title, int count, boolean countVisible,
                          boolean actionVisible, ClickListenerProvider action) {
            this.title = title;
            this.count = count;
            this.countVisible = countVisible;
            this.actionVisible = actionVisible;
            this.action = action;
        }

        public int getCount() {
            return count;
        }

        public String getTitle() {
            return title;
        }

        public boolean isActionVisible() {
            return actionVisible;
        }

        public boolean isCountVisible() {
            return countVisible;
        }

    }

    /**
     * Opens the attachment through FileUtils with the given request code when the thumbnail is
     * tapped.
     */
    class AttachmentViewClick implements OnClickListener {
        Activity activity;
        Attachment attachment;

        public AttachmentViewClick(Activity activity, Attachment attachment) {
            this.activity = activity;
            this.attachment = attachment;
        }

        @Override
        public void onClick(View v) {

            FileUtils.openAttachment(activity,
                    attachment, 7777);

        }

    }

    /**
     * The ordinals are the view type numbers returned by getItemViewType. Each constant needs a
     * binder in registerRenderers, so that getViewTypeCount stays equal to the number of
     * constants.
     */
    public enum ItemType {
        Header, Document, Add_DOCUMENT, RECIPIENT, ADD_RECIPIENT,
        COVER_PAGE, COVER_PAGE_DETAIL, ScheduledOn, Document_EDIT,
        RECIPIENT_EDIT, Import_CSV
    }
}
