/*
 * Lets the user assemble a fax job: documents come from the camera or scan flow, the image and PDF
 * pickers, or share and view intents, recipients come from manual entry, contacts or a CSV import,
 * and the cost total follows every change. onCreate opens a saved draft, saves a new one at once,
 * or copies an earlier job, then loads setup data; only applyLoadedData builds the credit table
 * that pricing and recipient checks use. Changes are written through DBFlow transactions, slow
 * work runs on RxJava worker threads before returning to the main thread, and every subscription
 * joins one CompositeDisposable that onDestroy disposes.
 */
package com.gartaza.faxlib;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.gartaza.faxlib.Api.FaxNumbersRequest;
import com.gartaza.faxlib.Api.PhoneNumberInfo;
import com.gartaza.faxlib.Api.Quota;
import com.gartaza.faxlib.Api.ApiClient;
import com.gartaza.faxlib.Api.RecordList;
import com.gartaza.faxlib.activities.ImportCSVActivity;
import com.gartaza.faxlib.activities.SplashScreenActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.FastStoreModelTransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;
import com.solomon.scannerlib.CameraActivity;
import com.solomon.scannerlib.ImagesActivity;
import com.solomon.scannerlib.PdfActivity;

import util.AddResult;
import fax.app.ApiManager;
import fax.app.CountryLoader;
import util.CurrencyFormatter;
import fax.app.DialogHelper;
import fax.app.FileAttacher;
import util.FileCleaner;
import util.FileHasher;
import fax.app.FilePicker;
import fax.app.FileUtils;
import fax.app.InvalidFileException;
import fax.app.PriceQueryHelper;
import util.RecipientStatus;
import fax.app.SessionManager;
import fax.app.SizeFormatter;

import app.fax.ActivityHost;
import core.AppDatabase;
import app.fax.ContactNumberDialog;
import app.fax.FaxListCallback;
import core.FaxSetupData;
import app.fax.FileListFromUriTask;
import core.IconIds;
import core.LayoutIds;
import app.fax.LayoutIds2;
import app.fax.PaperSizes;
import app.fax.PickerResultHandler;
import app.fax.ProgressHudFactory;
import app.fax.ResourceIds;
import core.ScannedPdf;
import app.fax.UserSettings;
import core.ViewIds;

import app.fax.ui.FaxJobAdapter;
import app.fax.ui.IconListAdapter;
import app.fax.ui.SearchableItem;

import broadcast.ActionReceiver;
import broadcast.ReceiverHandler;
import broadcast.ReceiverRegistry;

import scan.FlowCallback;
import scan.ScanFlow;
import scan.ScanFlowProvider;

import permission.PermissionHandler;
import permission.PermissionRequest;

import pdf.PdfService;

import model.Account;
import model.Attachment;
import model.FaxJob;
import model.FaxJobTable;
import model.FaxRecipient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

/**
 * Implements ActivityHost so helpers can reach this activity and launch child screens through
 * startForResult, whose results come back through onActivityResult.
 */
public class CreateFaxJobActivity extends AppCompatActivity implements ActivityHost {
    /**
     * Static so FullLoadingCallback in the same package can log through it.
     */
    static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger("CreateFaxJobActivity");
    private final String logTag = "CreFa";
    GridLayout documentGrid;
    TextView totalCreditsText;
    TextView freeCreditsText;
    TextView creditsLabel;

    TextView creditsText;
    ImageButton infoButton;
    /**
     * Set in onCreate from the scan flow factory; when it is null, the camera option falls back to
     * opening CameraActivity directly.
     */
    ScanFlow scanner = null;
    /**
     * Answers a refresh broadcast by fetching the current quota for the signed-in user, storing it
     * in SessionManager on an io thread, then writing both balances to the text views on the main
     * thread. onError does nothing, so after a failed fetch the views keep their old values. The
     * subscription is added to disposables so onDestroy can stop it.
     */
    ActionReceiver<Void> refreshQuotaReceiver = new ActionReceiver<Void>("com.gartaza.extrafax.refresh_quota") {
        @Override
        protected Void parse(Bundle bundle) {
            return null;
        }

        @Override
        public boolean handle(Context context, Void data) {
            logger.debug("BROADCAST_REFRESH_QUOTA");
            Disposable disposable = ApiClient.fetchQuota(context, SessionManager.getAccount().getUserId())
                    .observeOn(Schedulers.io())
                    .map(new Function<Quota, Quota>() {
                        @Override
                        public Quota apply(Quota quota) throws Exception {
                            SessionManager.setQuota(quota);
                            return quota;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<Quota>() {
                        @Override
                        public void onNext(Quota quota) {
                            // Only the two amounts change on this path; switching the label to the
                            // monthly wording is done by updateCredits, which this receiver does
                            // not call.
                            String credits = CurrencyFormatter.format(quota.credits);
                            String freeCredits = CurrencyFormatter.format(quota.freeCredits);
                            freeCreditsText.setText(freeCredits);
                            creditsText.setText(credits);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
            disposables.add(disposable);
            return true;
        }
    };
    /**
     * Set in onCreate only when the activity neither opened a draft nor copies an earlier job;
     * after setup data loads it makes the add-document dialog appear.
     */
    boolean openDocumentPickerOnStart;
    /**
     * Holds what handleIncomingIntent returned after the last load, so the add-document dialog is
     * not opened on top of files arriving from a share or view intent.
     */
    boolean handledIncomingIntent;
    /**
     * Reads a Quota parcelable stored under the quota key; a missing bundle or key yields null,
     * which handle ignores while still reporting the broadcast as handled.
     */
    ActionReceiver<Quota> updateQuotaReceiver = new ActionReceiver<Quota>("com.gartaza.extrafax.update_quota") {
        @Override
        protected Quota parse(Bundle data) {
            if (data != null && data.containsKey("quota")) {
                return data.getParcelable("quota");
            }
            return null;
        }

        @Override
        public boolean handle(Context context, Quota quota) {
            logger.debug("updateQuotaBroadcastHandler");
            if (quota != null) {
                updateCredits(quota.credits, quota.freeCredits, quota.creditType);
            }
            return true;
        }
    };
    /**
     * Keyed by each receiver's action string. Field initializers run in textual order, so both
     * receivers above must be declared before this map or getAction would be called on null; the
     * Guava builder also rejects two receivers sharing one action.
     */
    Map<String, ReceiverHandler> receivers = ImmutableMap.<String, ReceiverHandler>builder()
            .put(refreshQuotaReceiver.getAction(), refreshQuotaReceiver)
            .put(updateQuotaReceiver.getAction(), updateQuotaReceiver)
            .build();
    /**
     * Registered near the end of onCreate and unregistered in onDestroy.
     */
    ReceiverRegistry receiverRegistry = new ReceiverRegistry(receivers);
    /**
     * Last setup data delivered by reloadData; null until the first load succeeds, so importCsv
     * must not run before then.
     */
    FaxSetupData loadedData;
    /**
     * The job being edited; every attachment and recipient added on this screen is linked to it
     * with setFaxJob before being saved.
     */
    FaxJob faxJob;
    DatabaseDefinition database = FlowManager.getDatabase(AppDatabase.class);
    /**
     * Numbers scanned documents in their titles; starts at 1 in onCreate and goes up by one for
     * each scan accepted in the 1003 result.
     */
    int attachmentCounter;
    UserSettings userPreferences;
    /**
     * Pricing lookup built from the loaded document; stays null until applyLoadedData runs, and
     * updateTotalCredits returns early while it is null.
     */
    CountryLoader creditTable;
    /**
     * True only when onCreate made a fresh job rather than opening a draft, so a cancelled first
     * load deletes that job and its files.
     */
    boolean isNewDraft = false;
    FaxJobAdapter jobAdapter;
    ListView recipientList;
    /**
     * Request code to handler for launches made through startForResult; read and written only
     * while holding this activity's monitor.
     */
    SparseArray<PickerResultHandler> pendingCallbacks;
    FilePicker imagePicker;
    FilePicker pdfPicker;
    FloatingActionButton addFab;
    /**
     * Other request codes: 1002 (CSV import), 1005 (image picker), 1003 (scan, image editor or
     * PDF viewer), 1004 (PDF picker) and 1010. Codes handed out by startForResult count up from 0.
     */
    final int inAppRequestCode = 1009;
    /**
     * Collects every subscription this screen makes, including the adapter's, which receives it in
     * setupRecipientList; disposing it in onDestroy stops callbacks from reaching views after the
     * activity is gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Created in onCreate after the account check, so the add-document dialog relies on onCreate
     * having got that far.
     */
    PermissionHandler permissionHelper;


    /**
     * Copies the job with the given id into the new job already saved in faxJob: attachment files
     * and thumbnails are copied under fresh ids, the cover page is kept, subject, remarks and
     * sender are kept only when the source is not attachment-only, and recipients get fresh ids,
     * leaving out successful ones when withoutSuccessRecipients is set. Copying and saving run on
     * a new thread behind a processing dialog; back on the main thread it builds the recipient
     * list and loads setup data, which onCreate skips for this path. An unknown id returns at
     * once.
     */
    private void duplicateFaxJob(final String faxJobId, final boolean withoutSuccessRecipients) {
        FaxJob existingFaxJob = loadFaxJob(faxJobId);
        if (existingFaxJob == null) {
            return;
        }
        final FaxNumbersRequest dialog = new FaxNumbersRequest(this, ApiManager.getInstance().getString(ResourceIds.processing));
        dialog.display();

        Observable<FaxJob> observable = Observable.just(existingFaxJob)
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.newThread())
                .map(new Function<FaxJob, FaxJob>() {
                    @Override
                    public FaxJob apply(FaxJob existingFaxJob) throws Exception {
                        for (final Attachment oldAttachment : existingFaxJob.getAttachments()) {
                            Attachment newAttachment = new Attachment();
                            // The copy gets a fresh id while hash, size and page count are carried
                            // over, so the duplicate check and the page total treat it like the
                            // source.
                            newAttachment.id = UUID.randomUUID().toString();
                            newAttachment.title = oldAttachment.title;
                            newAttachment.pageCount = oldAttachment.pageCount;
                            newAttachment.hash = oldAttachment.hash;
                            newAttachment.blackAndWhite = oldAttachment.blackAndWhite;
                            newAttachment.size = oldAttachment.size;
                            newAttachment.setFaxJob(faxJob);
                            File oldAttachmentFile = FileUtils.getAttachmentFile(getBaseContext(), oldAttachment);
                            File newAttachmentFile = FileUtils.getAttachmentFile(getBaseContext(), newAttachment);
                            File oldThumbFile = FileUtils.getThumbnailFile(getBaseContext(), oldAttachment);
                            File newThumbFile = FileUtils.getThumbnailFile(getBaseContext(), newAttachment);
                            // Copying only when the target is absent keeps an existing file from
                            // being overwritten; either outcome is only logged, and the new record
                            // is added to the job whatever happened to the file.
                            if (oldAttachmentFile.exists() && !newAttachmentFile.exists()) {
                                if (FileUtils.copyFile(oldAttachmentFile, newAttachmentFile)) {
                                    //add size to old and new attachment
                                    if (oldAttachment.size == 0) {
                                        oldAttachment.size = oldAttachmentFile.length();
                                        ApiManager.transactions.executeTransaction(new ITransaction() {
                                            @Override
                                            public void execute(DatabaseWrapper wrapper) {
                                                oldAttachment.save(wrapper);
                                            }
                                        });
                                        newAttachment.size = oldAttachment.size;
                                    }
                                } else {
                                    logger.error("Cannot copy attachment file!");
                                }
                            } else {
                                logger.error("oldAttachmentFile not exists or newAttachmentFile not exists");
                            }

                            if (oldThumbFile.exists() && !newThumbFile.exists()) {
                                if (!FileUtils.copyFile(oldThumbFile, newThumbFile)) {
                                    logger.error("Cannot copy thumbnail file!");
                                }
                            }
                            faxJob.getAttachments().add(newAttachment);
                        }
                        // attachmentOnly decides whether updateTotalCredits counts one extra page;
                        // subject, remarks and sender are copied only when it is false.
                        faxJob.attachmentOnly = existingFaxJob.attachmentOnly;
                        faxJob.coverPageId = existingFaxJob.coverPageId;
                        if (!existingFaxJob.attachmentOnly) {
                            faxJob.subject = existingFaxJob.subject;
                            faxJob.remarks = existingFaxJob.remarks;
                            faxJob.from = existingFaxJob.from;
                        }

                        for (FaxRecipient oldRecipient : existingFaxJob.getRecipients()) {
                            // With withoutSuccessRecipients set, recipients that RecipientStatus
                            // reports as successful are left out, so only the rest are carried to
                            // the new job.
                            if (withoutSuccessRecipients && RecipientStatus.isSuccessful(oldRecipient)) {
                                continue;
                            }
                            FaxRecipient newRecipient = new FaxRecipient();
                            newRecipient.id = UUID.randomUUID().toString();
                            newRecipient.name = oldRecipient.name;
                            newRecipient.faxNumber = oldRecipient.faxNumber;
                            newRecipient.countryCode = oldRecipient.countryCode;
                            newRecipient.setFaxJob(faxJob);
                            faxJob.getRecipients().add(newRecipient);
                        }
                        return faxJob;
                    }
                })
                .map(new Function<FaxJob, FaxJob>() {
                    @Override
                    public FaxJob apply(final FaxJob job) throws Exception {
                        logger.debug("create fax job begin save");
                        database.executeTransaction(new ITransaction() {
                            @Override
                            public void execute(DatabaseWrapper wrapper) {
                                job.save(wrapper);
                            }
                        });
                        logger.debug("create fax job after save");
                        return job;
                    }
                });
        observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FaxJob>() {
                    @Override
                    public void accept(FaxJob job) {
                        // Back on the main thread the adapter is built only now, once the copied
                        // records are on faxJob, then setup data loads as on onCreate's normal
                        // path.
                        dialog.dismiss();
                        setupRecipientList();

                        reloadData(false, new FaxJobLoadCallback<FaxSetupData>() {
                            @Override
                            public void onLoaded(FaxSetupData data) {
                                applyLoadedData(data);
                                handledIncomingIntent = handleIncomingIntent(getIntent());
                                if (openDocumentPickerOnStart && !handledIncomingIntent) {
                                    showAddDocumentDialog();
                                }
                            }

                            @Override
                            public void onCancel() {
                                finish();
                            }
                        });
                    }
                });
    }


    /**
     * Handles ACTION_SEND with one image: the EXTRA_STREAM uri is wrapped in a list so the same
     * FileListFromUriTask path as multiple shares is used, reporting through imageResultCallback.
     * A missing uri does nothing.
     */
    private void handleSingleImageStream(Intent intent) {
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri != null) {
            FaxNumbersRequest dialog = new FaxNumbersRequest(this, ApiManager.getInstance().getString(ResourceIds.loadingFiles));
            FileListFromUriTask task = new FileListFromUriTask(this, dialog, FilePicker.FileType.IMAGE);
            task.setDelegate(imageResultCallback);
            ArrayList<Uri> uris = new ArrayList<Uri>();
            uris.add(uri);
            task.execute(uris);
        }
    }

    /**
     * Same as the single-image case but with the EXTRA_STREAM list from ACTION_SEND_MULTIPLE; a
     * null list does nothing.
     */
    private void handleMultipleImageStreams(Intent intent) {
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (uris != null) {
            FaxNumbersRequest dialog = new FaxNumbersRequest(this, ApiManager.getInstance().getString(ResourceIds.loadingFiles));
            FileListFromUriTask task = new FileListFromUriTask(this, dialog, FilePicker.FileType.IMAGE);
            task.setDelegate(imageResultCallback);
            task.execute(uris);
        }
    }


    /**
     * Turns every shared uri into local files as PDFs and hands them to pdfResultCallback, which
     * passes them on to addPdfAttachments.
     */
    private void handleMultiplePdfStreams(Intent intent) {
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (uris != null) {
            FaxNumbersRequest dialog = new FaxNumbersRequest(this, ApiManager.getInstance().getString(ResourceIds.loadingFiles));
            FileListFromUriTask task = new FileListFromUriTask(this, dialog, FilePicker.FileType.PDF);
            task.setDelegate(pdfResultCallback);
            task.execute(uris);
        }
    }

    /**
     * Single-uri form of handleMultiplePdfStreams, for ACTION_SEND with a PDF type.
     */
    private void handleSinglePdfStream(Intent intent) {
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri != null) {
            FaxNumbersRequest dialog = new FaxNumbersRequest(this, ApiManager.getInstance().getString(ResourceIds.loadingFiles));
            FileListFromUriTask task = new FileListFromUriTask(this, dialog, FilePicker.FileType.PDF);
            task.setDelegate(pdfResultCallback);
            ArrayList<Uri> uris = new ArrayList<Uri>();
            uris.add(uri);
            task.execute(uris);
        }
    }

    /**
     * For ACTION_VIEW the file comes in the intent's data uri rather than EXTRA_STREAM; it then
     * takes the same PDF path as a share.
     */
    private void handleViewPdfIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            FaxNumbersRequest dialog = new FaxNumbersRequest(this, ApiManager.getInstance().getString(ResourceIds.loadingFiles));
            FileListFromUriTask task = new FileListFromUriTask(this, dialog, FilePicker.FileType.PDF);
            task.setDelegate(pdfResultCallback);
            ArrayList<Uri> uris = new ArrayList<Uri>();
            uris.add(uri);
            task.execute(uris);
        }
    }


    /**
     * Swaps the edited job and hands it to the adapter so the list shows the newly loaded one.
     */
    private void replaceFaxJob(FaxJob newFaxJob) {
        logger.debug("reloadFaxJob");
        this.faxJob = newFaxJob;
        jobAdapter.setFaxJob(newFaxJob);
    }

    /**
     * Takes freshly loaded setup data: refreshes the balance views from the session account,
     * builds the credit table on the first load and refreshes it in place afterwards so the
     * adapter keeps the same instance, fills an empty cover page id with the first record of the
     * loaded list, then redraws and recomputes the total. Example: a job with no cover page and
     * records [a, b] gets coverPageId a.
     */
    private void applyLoadedData(FaxSetupData loadedData) {
        this.loadedData = loadedData;
        updateCreditControl(SessionManager.getAccount());
        if (this.creditTable == null) {
            this.creditTable = new CountryLoader(loadedData.getDocument());
        } else {
            this.creditTable.refresh(loadedData.getDocument());
        }
        RecordList recordList = loadedData.getAccount();
        String coverPage = faxJob.coverPageId;
        if ((coverPage == null || coverPage.isEmpty()) && recordList.records != null && recordList.records.size() > 0) {
            faxJob.coverPageId = recordList.records.get(0).id;
        }
        jobAdapter.setCountryLoader(this.creditTable);
        jobAdapter.setCoverPageList(recordList);
        jobAdapter.notifyDataSetChanged();
        updateTotalCredits();
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    /**
     * Adds picked PDF files, each a pair of local file and display title, as attachments. A worker
     * checks the files in order: each must have a PDF name, a password-protected one asks the user
     * for its password while the worker waits, and one whose hash and size match an existing
     * attachment stops the run with an error. Each accepted file becomes an Attachment through
     * FileUtils.addAttachment, which the main thread lists, saves and shows; a progress dialog
     * tracks the count and the end of the run triggers the size warning.
     */
    synchronized void addPdfAttachments(List<Pair<File, String>> files) {
        // Carries percentages from the worker to the dialog; the dialog appears with the first
        // value and closes when this subject completes or fails.
        final PublishSubject progressSubject = PublishSubject.create();
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(ResourceIds.processing);
        progressDialog.setMessage("");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);

        Observable<Integer> progressObservable = progressSubject.subscribeOn(Schedulers.io());
        progressObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disposables.add(disposable);
                    }

                    @Override
                    public void onNext(Integer integer) {
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                        progressDialog.setProgress(integer);
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onComplete() {

                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Runs whenever the subject completes, which both onError and onComplete
                        // of the attachment stream below trigger, so the size warning also follows
                        // a failed file.
                        warnIfAttachmentsTooLarge();
                    }
                });

        final AtomicInteger done = new AtomicInteger();
        // Percent per file: with 4 files step is 25.0, and the value sent before each file is the
        // count already done times step, giving 0, 25, 50 and 75.
        final double step = 100 / (double) files.size();

        getCacheDir();
        Observable<Attachment> observable = Observable
                .just(files)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .concatMapIterable(new Function<List<Pair<File, String>>, Iterable<Pair<File, String>>>() {
                    @Override
                    public Iterable<Pair<File, String>> apply(List<Pair<File, String>> files) throws Exception {
                        int p = (int) ((double) done.get() * step);
                        progressSubject.onNext(p);
                        return files;
                    }
                })
                .map(new Function<Pair<File, String>, Pair<Pair<File, String>, Boolean>>() {
                    @Override
                    public Pair<Pair<File, String>, Boolean> apply(Pair<File, String> pair) throws InvalidFileException {
                        final StringBuilder password = new StringBuilder();
                        File file = pair.first;
                        final String title = pair.second;
                        // The check is on the title, not the file's contents; a failing name ends
                        // the whole stream, so later files in the same pick are not added.
                        if (!FileUtils.isPdfFile(title)) {
                            throw new InvalidFileException("Invalid PDF File!");
                        }
                        // Unprotected files skip the password loop and go straight to the
                        // duplicate check.
                        boolean isProtected = PdfService.getInstance().getEngine().isPasswordProtected(pair.first.getAbsolutePath());
                        logger.debug("pdf isPasswordProtected: {}", isProtected);
                        if (isProtected) {

                            // Password loop: tries to open with the current password, empty at
                            // first. If an empty password opens it, the original file is used; if
                            // a typed one does, a copy without the password is written to the
                            // cache directory and used instead. Otherwise the user is asked again;
                            // the loop repeats while the dialog returns a non-empty password, and
                            // cancelling clears it and leaves the loop, after which the original
                            // file goes on to the duplicate check.
                            do {
                                try {
                                    boolean isOpen = PdfService.getInstance().getEngine().open(pair.first.getAbsolutePath(), password.toString());
                                    if (isOpen) {
                                        logger.debug("opened the file");
                                        if (password.length() == 0) {
                                            return new Pair<>(pair, true);
                                        }

                                        File unprotectedFile = File.createTempFile(UUID.randomUUID().toString(), ".pdf", getCacheDir());
                                        boolean isOk = PdfService.getInstance().getEngine().removePassword(file.getAbsolutePath(), password.toString(), unprotectedFile);
                                        if (isOk) {
                                            return new Pair<>(new Pair<>(unprotectedFile, pair.second), true);
                                        } else {
                                            throw new InvalidFileException("remove attachment password error!");
                                        }
                                    }

                                } catch (Exception e) {
                                    // Open failures, such as a wrong password, are only logged so
                                    // the loop falls through to asking again.
                                    logger.error(e.getMessage());
                                }
                                // The worker blocks on this semaphore until the dialog's confirm
                                // or cancel releases it; the dialog must be shown on the main
                                // thread, so it is posted with runOnUiThread, and the
                                // StringBuilder carries the answer back across threads.
                                final Semaphore sem = new Semaphore(0);
                                final String caption = getString(ResourceIds.passwordHint);
                                final String message = ApiManager.getInstance().getFormattedString(ResourceIds.enterPasswordFor, title);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogHelper.showPasswordInputDialog(CreateFaxJobActivity.this,
                                                title,
                                                message,
                                                caption,
                                                password.toString(),
                                                new DialogHelper.InputValidator() {
                                                    @Override
                                                    public boolean isValid(String input) {
                                                        // Empty input is rejected by this validator; an
                                                        // empty password after the dialog closes ends the
                                                        // loop.
                                                        return !input.isEmpty();
                                                    }
                                                }, new DialogHelper.DialogActionListener() {
                                                    @Override
                                                    public boolean shouldDismissOnClick() {
                                                        return true;
                                                    }

                                                    @Override
                                                    public void onConfirm(android.app.AlertDialog dialog, String input) {
                                                        password.setLength(0);
                                                        password.append(input);
                                                        sem.release();
                                                    }

                                                    @Override
                                                    public void onCancel(android.app.AlertDialog dialog) {
                                                        password.setLength(0);
                                                        sem.release();
                                                    }
                                                });
                                    }
                                });
                                try {
                                    sem.acquire();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    // An interrupted wait leaves the loop with whatever password
                                    // is held and carries on to the duplicate check.
                                    break;
                                }


                            } while (password.length() != 0);
                        }
                        // Duplicate rule: a file matches an existing attachment when both its hash
                        // and its byte size are equal; one match throws, which ends the stream and
                        // shows the error.
                        final String hash = FileHasher.hash(pair.first);
                        final long size = pair.first.length();
                        final int duplicates = Collections2.filter(faxJob.getAttachments(), new com.google.common.base.Predicate<Attachment>() {
                            @Override
                            public boolean apply(Attachment a) {
                                return a.hash.equals(hash) && a.size == size;
                            }
                        }).size();
                        if (duplicates > 0) {
                            logger.error("same attachment already exists");
                            throw new InvalidFileException(getString(ResourceIds.attachmentExists));
                        }
                        return new Pair<>(pair, true);
                    }
                })
                .skipWhile(new Predicate<Pair<Pair<File, String>, Boolean>>() {
                    @Override
                    public boolean test(Pair<Pair<File, String>, Boolean> p) {
                        if (!p.second) {
                            done.incrementAndGet();
                            return true;
                        }
                        return false;
                    }
                })
                .map(new Function<Pair<Pair<File, String>, Boolean>, Pair<File, String>>() {
                    @Override
                    public Pair<File, String> apply(Pair<Pair<File, String>, Boolean> p) {
                        return p.first;
                    }
                })
                .map(new Function<Pair<File, String>, Attachment>() {
                    @Override
                    public Attachment apply(Pair<File, String> pair) throws Exception {
                        // getAndIncrement sends the percentage for files finished before this one
                        // and counts this one as done.
                        int p = (int) ((double) done.getAndIncrement() * step);
                        progressSubject.onNext(p);
                        // The attachment is made through FileUtils, and the returned record is
                        // listed and saved below on each emission, on the main thread.
                        AddResult<Attachment, FileUtils.AttachmentError> result = FileUtils.addAttachment(getHostActivity(), faxJob, pair.first, pair.second, "");
                        if (result.isSuccess()) {
                            return result.getValue();
                        } else {
                            if (result.getError() != null) {
                                throw result.getError();
                            } else {
                                throw new InvalidFileException("Cannot add the attachment");
                            }
                        }
                    }
                })
                .timeout(5L, TimeUnit.MINUTES);

        observable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Attachment>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                disposables.add(disposable);
            }

            @Override
            public void onNext(final Attachment attachment) {
                FileUtils.listAttachment(faxJob, attachment);
                ApiManager.transactions.executeTransaction(new ITransaction() {
                    @Override
                    public void execute(DatabaseWrapper wrapper) {
                        attachment.save(wrapper);
                    }
                });
                jobAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable t) {
                // Completing the subject closes the progress dialog before the error message is
                // shown.
                progressSubject.onComplete();
                String errorMessage = t.getMessage();
                if (t instanceof TimeoutException) {
                    errorMessage = "Process time out";
                }
                DialogHelper.showMessage(CreateFaxJobActivity.this, errorMessage);
            }

            @Override
            public void onComplete() {
                progressSubject.onComplete();
            }
        });
    }

    /**
     * Sums the stored sizes of all attachments and shows an alert naming the total and the limit
     * once it exceeds 30 × 1024 × 1024 bytes; attachments with a stored size of 0 add nothing.
     */
    void warnIfAttachmentsTooLarge() {
        long total = 0;
        for (Attachment a : faxJob.getAttachments()) {
            total += a.size;
        }
        // 30 MB upload limit
        if (total > 31457280L) {
            String msg = ApiManager.getInstance().getFormattedString(ResourceIds.attachmentsTooLarge, SizeFormatter.format(total), SizeFormatter.format(31457280L));
            DialogHelper.showAlert(this, "", msg);
        }
    }

    boolean handleIncomingIntent(Intent intent) {
        boolean handled = false;
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (FileUtils.isPdfMime(type)) {
                handleSinglePdfStream(intent);
                return true;
            }
            if (FileUtils.isImageMime(type)) {
                handleSingleImageStream(intent);
                return true;
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (FileUtils.isPdfMime(type)) {
                handleMultiplePdfStreams(intent);
                return true;
            }
            if (FileUtils.isImageMime(type)) {
                handleMultipleImageStreams(intent);
                return true;
            }
            if ("*/*".equalsIgnoreCase(type)) {
                handleMultiplePdfStreams(intent);
                return true;
            }
        } else if (Intent.ACTION_VIEW.equals(action) && type != null) {
            if (FileUtils.isPdfMime(type)) {
                handleViewPdfIntent(intent);
                return true;
            }
            if ("*/*".equalsIgnoreCase(type)) {
                handleViewPdfIntent(intent);
                return true;
            }
        }
        return handled;
    }

    /**
     * Finds the credit views and the document grid; tapping the grid opens the in-app screen. For
     * some product names the credit label and amount are hidden, and for one of them the grid is
     * also made invisible, keeping its space, and emptied.
     */
    void bindViews(Activity root) {
        totalCreditsText = root.findViewById(ViewIds.totalCreditsTextId);
        documentGrid = root.findViewById(ViewIds.documentGridId);
        creditsText = root.findViewById(ViewIds.creditsTextId);
        creditsLabel = root.findViewById(ViewIds.creditsLabelId);
        freeCreditsText = root.findViewById(ViewIds.freeCreditsTextId);
        infoButton = root.findViewById(ViewIds.infoButtonId);

        documentGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInApp();
            }
        });

        if ("extrafax".equals(FaxLibConfig.getInstance().getProduct().getName())
                || "snapfax".equals(FaxLibConfig.getInstance().getProduct().getName())
                || "fax886".equals(FaxLibConfig.getInstance().getProduct().getName())) {
            creditsLabel.setVisibility(View.GONE);
            creditsText.setVisibility(View.GONE);
        }

        if ("extrafax".equals(FaxLibConfig.getInstance().getProduct().getName())) {
            documentGrid.setVisibility(View.INVISIBLE);
            documentGrid.removeAllViewsInLayout();
        }
    }

    /**
     * Builds a new adapter around faxJob each time it is called, sharing the activity's
     * disposables. Every data change recomputes the credit total, so code that edits the job only
     * needs notifyDataSetChanged to refresh both the list and the total.
     */
    void setupRecipientList() {
        jobAdapter = new FaxJobAdapter(this, faxJob, null, disposables);
        jobAdapter.setCountryLoader(creditTable);
        jobAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                updateTotalCredits();
            }

            @Override
            public void onInvalidated() {
                updateTotalCredits();
                super.onInvalidated();
            }
        });
        recipientList.setAdapter(jobAdapter);
        recipientList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int itemViewType = jobAdapter.getItemViewType(position);
                // The adapter's view type is used as an index into ItemType, so the two must stay
                // in the same order.
                FaxJobAdapter.ItemType itemType = FaxJobAdapter.ItemType.values()[itemViewType];
                switch (itemType) {
                    case Import_CSV:
                        importCsv();
                        break;
                    case ADD_RECIPIENT:
                        showAddRecipientDialog();
                        break;
                    case Add_DOCUMENT:
                        showAddDocumentDialog();
                        break;
                    case Document:
                        // Only PDF attachments open, in PdfActivity as a viewer; its result comes
                        // back under 1003, so a RESULT_OK from it is handled like a finished scan.
                        Attachment attachment = (Attachment) jobAdapter.getItem(position);
                        File attachmentFile = FileUtils.getAttachmentFile(getBaseContext(), attachment);
                        if (FileUtils.isPdfFile(attachmentFile.getAbsolutePath())) {
                            Intent intent = new Intent(CreateFaxJobActivity.this, PdfActivity.class);
                            intent.putExtra("pdf", attachmentFile.getAbsolutePath());
                            intent.putExtra("isDetect", false);
                            intent.putExtra("isExtStorage", false);
                            intent.putExtra("isUseAsViewer", true);
                            intent.putExtra("isBlackAndWhite", attachment.blackAndWhite);
                            startActivityForResult(intent, 1003);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Adds a batch of numbers from contacts or a CSV import. On a worker each item becomes a
     * recipient unless its number and name pair is already on the job or earlier in the batch;
     * items whose number has no entry in the credit table are counted but still added. The new
     * recipients are saved in one asynchronous DBFlow transaction, then appended to the job on the
     * main thread, and a summary of added, skipped and unpriced counts is shown when it is not
     * empty. creditTable must already be loaded.
     */
    synchronized void addFaxNumbers(final ArrayList<SearchableItem> list) {
        final PublishSubject progressSubject = PublishSubject.create();
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(ResourceIds.processing);
        progressDialog.setMessage("");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);

        Observable<Integer> progressObservable = progressSubject.subscribeOn(Schedulers.io());
        progressObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disposables.add(disposable);
                    }

                    @Override
                    public void onNext(Integer integer) {
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                        progressDialog.setProgress(integer);
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });

        // Counts for the closing summary, written on the worker and read on the main thread.
        final AtomicInteger skipFaxNumbers = new AtomicInteger(0);
        final AtomicInteger added = new AtomicInteger(0);
        final AtomicInteger failsCreditCheck = new AtomicInteger(0);

        Observable<ArrayList<FaxRecipient>> publisher = Observable
                .just(list)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .flatMap(new Function<ArrayList<SearchableItem>, ObservableSource<ArrayList<FaxRecipient>>>() {
                    @Override
                    public ObservableSource<ArrayList<FaxRecipient>> apply(final ArrayList<SearchableItem> items) throws Exception {
                        Observable<ArrayList<FaxRecipient>> publisher = Observable.create(new ObservableOnSubscribe<ArrayList<FaxRecipient>>() {
                            @Override
                            public void subscribe(final ObservableEmitter<ArrayList<FaxRecipient>> emitter) {
                                // Fixed progress marks: 10 on start, 50 after building the list,
                                // 90 once the main thread has appended it.
                                progressSubject.onNext(10);
                                final ArrayList<FaxRecipient> faxRecipients = new ArrayList<FaxRecipient>();
                                HashSet<String> existingPhoneNumbers = new HashSet<String>();
                                // Keys are number;name, trimmed. SearchableItem carries the number
                                // in name and the contact name in detail, so the batch key below
                                // comes out in the same order. Example: an existing recipient 555
                                // 0100 named Sales gives 555 0100;Sales, and an item with name 555
                                // 0100 and detail Sales is skipped.
                                for (FaxRecipient r : faxJob.getRecipients()) {
                                    existingPhoneNumbers.add(String.format("%s;%s", r.faxNumber.trim(), r.name.trim()));
                                }

                                for (SearchableItem item : items) {
                                    String key = String.format("%s;%s", item.name.trim(), item.detail.trim());
                                    if (!existingPhoneNumbers.contains(key)) {
                                        // Adding the key also skips repeats within the same batch.
                                        existingPhoneNumbers.add(key);
                                    } else {
                                        skipFaxNumbers.incrementAndGet();
                                        continue;
                                    }
                                    FaxRecipient recipient = new FaxRecipient();
                                    recipient.faxNumber = item.name;
                                    recipient.name = item.detail;
                                    recipient.setFaxJob(faxJob);
                                    recipient.countryCode = CountryLoader.countryCodeOf(item.name);

                                    // The lookup uses the trimmed number while the recipient keeps
                                    // the number as given.
                                    if (!creditTable.findEntry(item.name.trim()).isFound()) {
                                        failsCreditCheck.incrementAndGet();
                                    } else {
                                        added.incrementAndGet();
                                    }
                                    faxRecipients.add(recipient);
                                }
                                progressSubject.onNext(50);
                                // Stores the whole batch in one asynchronous transaction; the
                                // emitter is signalled only from its success or error callback, so
                                // the main thread sees the recipients only after they are saved.
                                FastStoreModelTransaction saveTransaction = FastStoreModelTransaction.saveBuilder(FlowManager.getModelAdapter(FaxRecipient.class)).addAll(faxRecipients).build();
                                database.beginTransactionAsync(saveTransaction).success(new Transaction.Success() {
                                    @Override
                                    public void onSuccess(Transaction transaction) {
                                        emitter.onNext(faxRecipients);
                                        emitter.onComplete();
                                    }
                                }).error(new Transaction.Error() {
                                    @Override
                                    public void onError(Transaction transaction, Throwable t) {
                                        emitter.onError(t);
                                        emitter.onComplete();
                                    }
                                }).build().execute();
                            }
                        });
                        return publisher;
                    }
                });

        publisher
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<FaxRecipient>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disposables.add(disposable);
                    }

                    @Override
                    public void onNext(ArrayList<FaxRecipient> newList) {
                        // The saved recipients join the in-memory job here, on the main thread,
                        // where the adapter reads it.
                        faxJob.getRecipients().addAll(newList);
                        progressSubject.onNext(90);
                    }

                    @Override
                    public void onError(Throwable t) {
                        progressSubject.onComplete();
                        String errorMessage = t.getMessage();
                        if (t instanceof TimeoutException) {
                            errorMessage = "Process time out";
                        }
                        DialogHelper.showMessage(CreateFaxJobActivity.this, errorMessage);
                    }

                    @Override
                    public void onComplete() {
                        // The total and the list refresh before the subject closes the dialog; an
                        // empty summary from RecipientStatus means no alert.
                        updateTotalCredits();
                        jobAdapter.notifyDataSetChanged();
                        progressSubject.onComplete();

                        String summary = RecipientStatus.buildSummary(added.get(), skipFaxNumbers.get(), failsCreditCheck.get());
                        if (!summary.isEmpty()) {
                            DialogHelper.showAlert(CreateFaxJobActivity.this, "", summary);
                        }
                    }
                });
    }


    /**
     * Reads one FaxJob row by id with DBFlow; querySingle gives null when no row matches, which
     * duplicateFaxJob checks.
     */
    FaxJob loadFaxJob(String faxJobId) {
        return new Select()
                .from(FaxJob.class)
                .where(FaxJobTable.ID.eq(faxJobId))
                .querySingle();
    }


    /**
     * Loads setup data through ApiManager, showing a spinner from subscription until the stream
     * ends, fails or is disposed. Results go to FullLoadingCallback, which passes data to
     * callback.onLoaded or, on failure, offers retry, which calls this method again with the same
     * arguments, and cancel. refreshListOnly goes both to ApiManager and, as forceReload, to that
     * retry.
     */
    void reloadData(boolean refreshListOnly, final FaxJobLoadCallback<FaxSetupData> callback) {
        logger.debug("reloadData");
        Observable source = ApiManager.getInstance().loadData(this, refreshListOnly);
        Disposable disposable;
        final KProgressHUD progress = ProgressHudFactory.showSpinner(this);
        // With several subscribeOn calls the one nearest the source decides the thread, so loading
        // starts on a new thread; the final observeOn delivers results on the main thread, where
        // the callback touches views.
        disposable = (Disposable) source
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable subscription) {
                        progress.show();
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() {
                        progress.dismiss();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new FullLoadingCallback(this, callback, refreshListOnly));
        disposables.add(disposable);
        logger.debug("endofline reload data");
    }

    /**
     * Public entry that reloads the job from the database by id and swaps it into the adapter.
     */
    public void reloadFaxJobById(String draftFaxJobId) {
        logger.debug("reloadFaxJobById");
        FaxJob faxJob = loadFaxJob(draftFaxJobId);
        replaceFaxJob(faxJob);
    }

    void showAddDocumentDialog() {
        String[] menuItems = getResources().getStringArray(LayoutIds.layoutMain);
        Integer[] menuImages = new Integer[]{IconIds.iconCamera, IconIds.iconImage, IconIds.iconPdf};
        final IconListAdapter adapter = new IconListAdapter(this, menuItems, menuImages);
        final android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this)
                .setTitle(getString(ResourceIds.addDocument))
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                String permission = Manifest.permission.CAMERA;

                                permissionHelper.request(new PermissionRequest(CreateFaxJobActivity.this, new String[]{permission}) {
                                    @Override
                                    public void onGranted() {
                                        if (scanner != null) {
                                            scanner.start(new FlowCallback() {
                                            });
                                        } else {
                                            Intent intent = new Intent(CreateFaxJobActivity.this, CameraActivity.class);
                                            // Page width and height come from the paper size saved
                                            // in user settings, so scans match the chosen page
                                            // format.
                                            app.print.PaperSize paperSize = PaperSizes.paperSizeFor(userPreferences.getPageSize());
                                            intent.putExtra("pageWidth", paperSize.getWidth());
                                            intent.putExtra("pageHeight", paperSize.getHeight());
                                            CreateFaxJobActivity.this.startActivityForResult(intent, 1003);
                                        }
                                    }
                                });
                                break;
                            case 1:
                                String imagePermission = Manifest.permission.READ_EXTERNAL_STORAGE;
                                // From Android 13 (TIRAMISU) media access uses READ_MEDIA_IMAGES
                                // instead of READ_EXTERNAL_STORAGE.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    imagePermission = Manifest.permission.READ_MEDIA_IMAGES;
                                }
                                permissionHelper.request(new PermissionRequest(CreateFaxJobActivity.this, new String[]{imagePermission}) {
                                    @Override
                                    public void onGranted() {
                                        imagePicker.pick("image/*", ApiManager.getInstance().getString(ResourceIds.chooseImages), true);
                                    }
                                });
                                break;
                            case 2:
                                String pdfPermission = Manifest.permission.READ_EXTERNAL_STORAGE;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    pdfPermission = Manifest.permission.READ_MEDIA_IMAGES;
                                }
                                permissionHelper.request(new PermissionRequest(CreateFaxJobActivity.this, new String[]{pdfPermission}) {
                                    @Override
                                    public void onGranted() {
                                        logger.debug("going to show file chooser for pdf files");
                                        pdfPicker.pick("*/*", ApiManager.getInstance().getString(ResourceIds.choosePdf), false);
                                    }
                                });
                                break;
                            default:
                                break;
                        }
                    }
                });
        alert.show();
    }

    /**
     * Opens the contact number picker with the credit table. A loaded list goes through
     * addFaxNumbers; a single pick becomes one recipient, rejected with an alert if the job
     * already holds an equal one, otherwise added, saved at once and priced.
     */
    void showAddRecipientDialog() {
        ContactNumberDialog dialog = new ContactNumberDialog(this, creditTable);
        dialog.setListener(new FaxListCallback() {
            @Override
            public void onListLoaded(ArrayList<SearchableItem> list) {
                addFaxNumbers(list);
            }

            @Override
            public void onItemSelected(String number, String name) {
                final FaxRecipient recipient = new FaxRecipient();
                recipient.faxNumber = number;
                recipient.name = name;
                recipient.setFaxJob(faxJob);
                recipient.countryCode = CountryLoader.countryCodeOf(number);
                // contains uses FaxRecipient's equals, not the number;name key that addFaxNumbers
                // builds.
                if (faxJob.getRecipients().contains(recipient)) {
                    DialogHelper.showAlert(CreateFaxJobActivity.this, "", getString(ResourceIds.recipientExists));
                } else {
                    faxJob.getRecipients().add(recipient);
                    ApiManager.transactions.executeTransaction(new ITransaction() {
                        @Override
                        public void execute(DatabaseWrapper wrapper) {
                            recipient.save(wrapper);
                        }
                    });
                    updateTotalCredits();
                    jobAdapter.notifyDataSetChanged();
                }
            }
        });
        dialog.display();
    }

    /**
     * Hands the loaded price document to the import screen, whose numbers come back under 1002;
     * loadedData must be set, which happens after the first successful load.
     */
    void importCsv() {
        Intent intent = new Intent(CreateFaxJobActivity.this, ImportCSVActivity.class);
        intent.putExtra("PriceQueryResult", loadedData.getDocument());
        startActivityForResult(intent, 1002);
    }

    /**
     * The in-app screen's result, under inAppRequestCode, redraws the balance views from the
     * session account.
     */
    void openInApp() {
        Intent intent = new Intent(CreateFaxJobActivity.this, InAppActivity.class);
        startActivityForResult(intent, inAppRequestCode);
    }

    /**
     * Writes the job synchronously in a transaction on the calling thread.
     */
    void saveFaxJob(final FaxJob job) {
        database.executeTransaction(new ITransaction() {
            @Override
            public void execute(DatabaseWrapper wrapper) {
                job.save(wrapper);
            }
        });
    }

    /**
     * Formats both amounts and picks the label: a credit type of M, in any case, shows the monthly
     * label, anything else including null shows the plain one.
     */
    void updateCredits(BigDecimal credits, BigDecimal freeCredits, String creditType) {
        String real = CurrencyFormatter.format(credits);
        String free = CurrencyFormatter.format(freeCredits);
        if ("M".equalsIgnoreCase(creditType)) {
            creditsLabel.setText(ApiManager.getInstance().getString(ResourceIds.monthlyCreditsLabel));
        } else {
            creditsLabel.setText(ApiManager.getInstance().getString(ResourceIds.creditsLabel));
        }
        freeCreditsText.setText(free);
        creditsText.setText(real);
    }

    /**
     * Turns the account's credit strings into BigDecimal, treating null or empty as zero, and
     * passes them to updateCredits; a non-numeric string makes the BigDecimal constructor throw
     * NumberFormatException. A null account is only logged. Example: credits "12.50" and free
     * credits "" show 12.50 and 0, formatted.
     */
    void updateCreditControl(Account account) {
        if (account != null) {
            logger.debug(String.format("User Credits: %s", account.getCredits()));
            logger.debug(String.format("User Free Credits: %s", account.getFreeCredits()));
            BigDecimal credits = BigDecimal.ZERO;
            BigDecimal freeCredits = BigDecimal.ZERO;

            if (account.getCredits() != null && !account.getCredits().isEmpty()) {
                credits = new BigDecimal(account.getCredits());
            }

            if (account.getFreeCredits() != null && !account.getFreeCredits().isEmpty()) {
                freeCredits = new BigDecimal(account.getFreeCredits());
            }

            logger.debug(String.format("D: Credits: %s", credits.toString()));
            logger.debug(String.format("D: Free Credits: %s", freeCredits.toString()));
            updateCredits(credits, freeCredits, account.getCreditType());
        } else {
            logger.error("updateCreditControl efaxuser is null");
        }
    }

    /**
     * Recomputes the job cost: pages are the sum of attachment page counts plus one when the job
     * is not attachment-only, that count is stored on the job and saved, and each recipient whose
     * number has a price entry adds rate × pages. Example: attachments of 3 and 2 pages, not
     * attachment-only, give 6 pages; two recipients at rates 0.5 and 1.0 give 3.0 + 6.0 = 9.0.
     * Recipients without an entry add nothing.
     */
    void updateTotalCredits() {
        // Before the first load there is no price table, so neither the page count nor the total
        // is updated.
        if (creditTable == null) {
            return;
        }
        BigDecimal totalCredits = BigDecimal.ZERO;
        int totalPages = 0;
        for (Attachment attachment : faxJob.getAttachments()) {
            totalPages = (int) (totalPages + attachment.pageCount);
        }
        if (!faxJob.attachmentOnly) {
            totalPages += 1;
        }
        faxJob.totalPages = totalPages;
        // The page count is written back on every call, and calls come from every adapter change
        // through the observer set in setupRecipientList.
        ApiManager.transactions.executeTransaction(new ITransaction() {
            @Override
            public void execute(DatabaseWrapper wrapper) {
                faxJob.update(wrapper);
            }
        });
        logger.debug("total pages: " + String.valueOf(totalPages));
        for (FaxRecipient recipient : faxJob.getRecipients()) {
            PhoneNumberInfo entry = PriceQueryHelper.fetchQueryResult(recipient.faxNumber, creditTable);
            if (entry != null) {
                BigDecimal multipliedCredit = entry.getRate().multiply(BigDecimal.valueOf(totalPages));
                totalCredits = totalCredits.add(multipliedCredit);
            } else {
                logger.debug("cannot find credit entry");
            }
        }
        String totalCreditsString = CurrencyFormatter.format(totalCredits);
        logger.debug("totalCreditsString: " + totalCreditsString);
        totalCreditsText.setText(totalCreditsString);
    }


    /**
     * Receives local copies of picked or shared images and sends their paths to ImagesActivity,
     * whose result is handled by the 1003 case like a scan; an empty list shows a toast and a
     * failure is only logged.
     */
    com.gartaza.faxlib.Api.ApiCallback<List<Pair<File, String>>> imageResultCallback = new com.gartaza.faxlib.Api.ApiCallback<List<Pair<File, String>>>() {
        @Override
        public void onResult(com.gartaza.faxlib.Api.ApiResponse<List<Pair<File, String>>> response) {
            logger.debug("image asyn task result: {}", response.isSuccess());
            if (response.isSuccess()) {
                List<String> paths = new ArrayList<String>();
                for (Pair<File, String> item : response.getData()) {
                    paths.add(item.first.getAbsolutePath());
                }

                if (paths.size() > 0) {
                    String[] images = paths.toArray(new String[paths.size()]);
                    Intent intent = new Intent(CreateFaxJobActivity.this, ImagesActivity.class);
                    intent.putExtra("images", images);
                    intent.putExtra("isBlackAndWhite", false);
                    startActivityForResult(intent, 1003);
                } else {
                    Toast.makeText(CreateFaxJobActivity.this, ResourceIds.noImagesFound, Toast.LENGTH_LONG).show();
                }
            } else {
                if (response.getError() != null) {
                    logger.error(response.getError().getMessage());
                }
            }
        }
    };

    /**
     * Receives local copies of picked or shared PDFs and adds them with addPdfAttachments; a
     * failure carrying an error is logged and shown to the user.
     */
    com.gartaza.faxlib.Api.ApiCallback<List<Pair<File, String>>> pdfResultCallback = new com.gartaza.faxlib.Api.ApiCallback<List<Pair<File, String>>>() {
        @Override
        public void onResult(com.gartaza.faxlib.Api.ApiResponse<List<Pair<File, String>>> response) {
            logger.debug("pdf asyn task result: {}", response.isSuccess());
            if (response.isSuccess()) {
                List<Pair<File, String>> files = response.getData();
                addPdfAttachments(files);
            } else {
                if (response.getError() != null) {
                    logger.error(response.getError().getMessage());
                    DialogHelper.showMessage(CreateFaxJobActivity.this, response.getError().getMessage());
                }
            }
        }
    };

    /**
     * Dispatch order matters: the image and PDF pickers claim their own results first, then
     * handlers registered by startForResult, matched by the code they were given, and only then
     * the fixed codes below. A pending handler is removed after it runs, so its code may be handed
     * out again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (imagePicker.handleActivityResult(requestCode, resultCode, data, FilePicker.FileType.IMAGE, imageResultCallback)) {
            return;
        }
        if (pdfPicker.handleActivityResult(requestCode, resultCode, data, FilePicker.FileType.PDF, pdfResultCallback)) {
            return;
        }
        // Locks the same monitor as startForResult, so a handler cannot be added while another is
        // looked up or removed.
        synchronized (CreateFaxJobActivity.this) {
            PickerResultHandler pendingCallback = pendingCallbacks.get(requestCode);
            if (pendingCallback != null) {
                pendingCallback.handleResult(resultCode, data);
                pendingCallbacks.remove(requestCode);
                return;
            }
        }

        switch (requestCode) {
            case 1002:
                if (Activity.RESULT_OK == resultCode) {
                    ArrayList<SearchableItem> numbers = new ArrayList<SearchableItem>();
                    // Reading happens on the main thread; the temporary file is deleted in finally
                    // whether reading worked or not.
                    String filePath = data.getStringExtra("numbers_csv_path");
                    File csv = new File(filePath);
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "UTF-8"))) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<SearchableItem>>() {
                        }.getType();
                        // The import screen writes the numbers as a JSON list of SearchableItem,
                        // despite the extra's name. If reading fails, the error is shown, the
                        // empty list stays and addFaxNumbers gets nothing to add.
                        numbers = gson.fromJson(reader, type);
                    } catch (Exception ex) {
                        logger.error(ex.getMessage());
                        DialogHelper.showMessage(this, ex.getMessage());
                    } finally {
                        if (csv.exists()) {
                            csv.delete();
                        }
                    }
                    addFaxNumbers(numbers);
                }
                break;
            case 1003: {
                // A finished scan, image edit or PDF view returns a PDF plus page files described
                // by the extras. The PDF becomes an attachment titled with the next counter value,
                // marked black and white, saved, given its page count when the PDF reports any
                // pages, and listed; then the size warning runs. The page files and the PDF, once
                // found, are deleted in finally whatever happened, and the picker's temporary
                // directory is cleaned.
                if (RESULT_OK == resultCode) {
                    List<File> tempFiles = new ArrayList();
                    try {
                        ScannedPdf pdf = new ScannedPdf(getBaseContext(), data.getExtras());
                        File pdfFile = pdf.getFile();
                        if (pdfFile != null) {
                            logger.debug("pdf file: {}", pdfFile.getAbsolutePath());
                            List<File> pages = pdf.getPages();
                            tempFiles.addAll(pages);
                            if (pdfFile.exists()) {
                                logger.debug("pdf file exists");
                                tempFiles.add(pdfFile);
                                final Attachment attachment = FileUtils.createAttachment(getBaseContext(), faxJob, pdfFile);
                                FileUtils.listAttachment(faxJob, attachment);
                                FileAttacher.attachFiles(pages, pdfFile, this, faxJob.id + "_" + attachment.id);
                                // Example: with the counter at 1, the first scan gets the title
                                // format filled with 1 and the counter moves to 2.
                                attachment.title = String.format(getBaseContext().getResources().getString(ResourceIds.scannedDocumentTitle), attachmentCounter++);
                                attachment.blackAndWhite = true;
                                attachment.setFaxJob(faxJob);
                                ApiManager.transactions.executeTransaction(new ITransaction() {
                                    @Override
                                    public void execute(DatabaseWrapper wrapper) {
                                        attachment.save(wrapper);
                                    }
                                });
                                // readPageCount is asked only when getPageCount reports at least
                                // one page.
                                if (PdfService.getInstance().getEngine().getPageCount(pdfFile.getAbsolutePath(), "") > 0) {
                                    FileUtils.updatePageCount(this, attachment,
                                            PdfService.getInstance().getEngine().readPageCount(pdfFile.getAbsolutePath(), "", 0));
                                }
                                jobAdapter.notifyDataSetChanged();
                                warnIfAttachmentsTooLarge();
                            } else {
                                logger.error("pdf file not exists!");
                            }
                        } else {
                            logger.error("cannot get the pdf file");
                        }
                    } catch (Exception ex) {
                        logger.error(ex.getMessage());
                    } finally {
                        for (File f : tempFiles) {
                            try {
                                if (f.exists()) {
                                    Log.d(logTag, String.format("delete temp file: %s", f.getAbsoluteFile()));
                                    logger.debug(String.format("delete temp file: %s", f.getAbsoluteFile()));
                                    f.delete();
                                }
                            } catch (Exception ex) {
                                logger.error(ex.getMessage());
                            }
                        }

                        try {
                            FileCleaner.clean(FilePicker.getTempDirectory(this));
                        } catch (Exception ex) {
                            logger.error(ex.getMessage());
                        }
                    }
                }
                break;
            }
            // After the in-app screen closes, with any result code, the balance views are redrawn
            // from the session account.
            case inAppRequestCode: {
                Account account = SessionManager.getAccount();
                if (account != null) {
                    updateCreditControl(account);
                }
                break;
            }
            // Reloads the job from the database and gives it to the adapter, so changes saved to
            // it while the other screen was open are shown.
            case 1010:
                logger.debug("ORDER_ATTACHMENT_REQUEST_CODE on activity");
                faxJob = loadFaxJob(faxJob.id);
                jobAdapter.setFaxJob(faxJob);
                break;
        }
    }


    /**
     * Outside contact mode, asks whether to keep the draft: Save writes the job on a worker,
     * passes it to FaxRepository.submitFaxJob when cached setup data has a record list, and closes
     * with RESULT_OK; Discard removes its attachment files and the job and closes with
     * RESULT_CANCELED; Cancel stays. In contact mode, back only leaves that mode and redraws the
     * list and menu.
     */
    @Override
    public void onBackPressed() {
        if (!jobAdapter.getContactMode()) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setMessage(ResourceIds.saveDraftQuestion);
            builder.setPositiveButton(ResourceIds.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    final KProgressHUD progress = KProgressHUD.create(CreateFaxJobActivity.this, KProgressHUD.Style.SPIN_INDETERMINATE);
                    progress.show();
                    Observable<String> saveResponse = Observable.just(1)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(Schedulers.newThread())
                            .map(new Function<Integer, String>() {
                                @Override
                                public String apply(Integer integer) throws Exception {
                                    database.executeTransaction(new ITransaction() {
                                        @Override
                                        public void execute(DatabaseWrapper wrapper) {
                                            faxJob.save(wrapper);
                                        }
                                    });
                                    FaxSetupData cachedData = ApiManager.getInstance().getCachedData();
                                    if (cachedData != null && cachedData.getAccount() != null && cachedData.getAccount().records != null) {
                                        FaxRepository.submitFaxJob(CreateFaxJobActivity.this, faxJob, cachedData.getAccount().records);
                                    }
                                    return "";
                                }
                            });

                    // The subscribeOn nearer the source wins, so the save still runs on a new
                    // thread; only the final step, which closes the screen, runs on the main
                    // thread.
                    saveResponse
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<String>() {
                                @Override
                                public void accept(String s) {
                                    progress.dismiss();
                                    setResult(RESULT_OK);
                                    // super.onBackPressed is called directly so this override's
                                    // dialog is not shown again.
                                    CreateFaxJobActivity.super.onBackPressed();
                                }
                            });
                }
            });
            builder.setNegativeButton(ResourceIds.discard, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FaxRepository.discardAttachments(getBaseContext(), faxJob);
                    ApiManager.transactions.executeTransaction(new ITransaction() {
                        @Override
                        public void execute(DatabaseWrapper wrapper) {
                            faxJob.delete(wrapper);
                        }
                    });
                    dialog.dismiss();
                    logger.debug("RESULT_CANCELED 1");
                    setResult(RESULT_CANCELED);
                    CreateFaxJobActivity.super.onBackPressed();
                }
            });
            builder.setNeutralButton(ResourceIds.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            android.app.AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            jobAdapter.setContactMode(false);
            jobAdapter.notifyDataSetChanged();
            invalidateOptionsMenu();
        }
    }


    /**
     * Setup order: views and pickers first, then a required session account, since without one the
     * user is sent to the splash screen and nothing else is set up. A draft id opens that job;
     * otherwise a new draft with defaults from user settings and the account is saved at once.
     * Numbers passed in the intent are added, a source job id starts a copy, and receivers and the
     * permission handler are set; unless copying, the recipient list is built and setup data is
     * loaded here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scanner = ScanFlowProvider.getInstance().getFactory().create(this);
        setContentView(LayoutIds2.layoutCreateFaxJob);
        bindViews(this);
        addFab = findViewById(ViewIds.addFabId);
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FaxRepository.showAddOptions(CreateFaxJobActivity.this, faxJob, new FaxRepository.AddOptionsListener() {
                    @Override
                    public void onChanged() {
                        jobAdapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onOpenInApp() {
                        openInApp();
                    }
                });
            }
        });
        attachmentCounter = 1;
        // Picker request codes; onActivityResult lets each picker check for its own code before
        // anything else.
        imagePicker = new FilePicker(this, 1005);
        pdfPicker = new FilePicker(this, 1004);
        recipientList = findViewById(ViewIds.recipientListId);
        recipientList.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        pendingCallbacks = new SparseArray<PickerResultHandler>();
        Intent intent = getIntent();
        boolean openedDraft = false;
        userPreferences = UserSettings.fromPreferences(PreferenceManager.getDefaultSharedPreferences(this));

        creditTable = null;

        final Account account = SessionManager.getAccount();
        if (account == null) {
            // Returning here leaves faxJob, the receivers and the permission handler unset; the
            // alert's OK opens the splash screen and finishes this one.
            DialogHelper.showAlertWithListener(this, "", "Your account is not ready yet! Click OK to initialize your account. Please add the file later!", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(CreateFaxJobActivity.this, SplashScreenActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            return;
        }

        updateCreditControl(account);

        // An opened draft keeps its saved fields; only a new job takes the attachment-only flag,
        // cover page and sender from user settings, using the account's full name when no sender
        // is set.
        if (intent.hasExtra("draft_faxjobid")) {
            String id = intent.getStringExtra("draft_faxjobid");
            faxJob = loadFaxJob(id);
            openedDraft = true;
        } else {
            faxJob = new FaxJob();
            isNewDraft = true;
            faxJob.attachmentOnly = userPreferences.isAttachmentOnly();
            if (!userPreferences.getCoverPageId().isEmpty()) {
                faxJob.coverPageId = userPreferences.getCoverPageId();
                logger.debug(String.format("set cover page id: %s from %s", faxJob.coverPageId, "preferences"));
            }
            if (userPreferences.getFrom().isEmpty()) {
                faxJob.from = account.getFullName();
                logger.debug(String.format("set from: %s from %s", faxJob.from, "user full name"));
            } else {
                faxJob.from = userPreferences.getFrom();
                logger.debug(String.format("set from: %s from %s", faxJob.from, "preferences"));
            }
            faxJob.status = "Draft";
            faxJob.createdDate = new java.util.Date();
            // Saving the new draft at once gives it a stored row that the recipients and
            // attachments added later are saved against.
            saveFaxJob(faxJob);
        }

        // Numbers passed by the caller become recipients and are saved one by one; contains skips
        // any equal to one already on the job. Their cost is counted once setup data loads.
        if (intent.hasExtra("EXTRA_ARRAY_FAX_NUMBERS")) {
            ArrayList<SearchableItem> recipients = intent.getParcelableArrayListExtra("EXTRA_ARRAY_FAX_NUMBERS");
            for (SearchableItem item : recipients) {
                final FaxRecipient recipient = new FaxRecipient();
                recipient.faxNumber = item.name;
                recipient.name = item.detail;
                recipient.setFaxJob(faxJob);
                recipient.countryCode = CountryLoader.countryCodeOf(item.name);
                if (!faxJob.getRecipients().contains(recipient)) {
                    faxJob.getRecipients().add(recipient);
                    ApiManager.transactions.executeTransaction(new ITransaction() {
                        @Override
                        public void execute(DatabaseWrapper wrapper) {
                            recipient.save(wrapper);
                        }
                    });

                }
            }
        }
        boolean replicated = false;
        // A source job id means copy mode: duplicateFaxJob runs in the background and, when done,
        // builds the list and loads data itself, so replicated makes the code below skip both.
        // openDocumentPickerOnStart is set only for new jobs that are not copies.
        if (intent.hasExtra("fax_job_id")) {
            try {
                boolean withoutSuccessRecipients = intent.getBooleanExtra("onlyFailedRecipients", false);
                String srcFaxJobId = intent.getStringExtra("fax_job_id");
                replicated = true;
                duplicateFaxJob(srcFaxJobId, withoutSuccessRecipients);
            } catch (Exception ex) {
                Log.e(logTag, ex.getMessage());
                logger.error(ex.getMessage());
            }
        } else if (!openedDraft) {
            openDocumentPickerOnStart = true;
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        receiverRegistry.register(this);

        permissionHelper = new PermissionHandler(this);

        if (!replicated) {
            setupRecipientList();
            // Cancelling the retry dialog after a failed first load ends here: a job created by
            // this visit is deleted with its files, an opened draft is kept, and the screen closes
            // with RESULT_CANCELED.
            reloadData(false, new FaxJobLoadCallback<FaxSetupData>() {
                @Override
                public void onLoaded(FaxSetupData data) {
                    applyLoadedData(data);
                    handledIncomingIntent = handleIncomingIntent(getIntent());
                    if (openDocumentPickerOnStart && !handledIncomingIntent) {
                        showAddDocumentDialog();
                    }
                }

                @Override
                public void onCancel() {
                    if (isNewDraft) {
                        FaxRepository.discardAttachments(getBaseContext(), faxJob);
                        ApiManager.transactions.executeTransaction(new ITransaction() {
                            @Override
                            public void execute(DatabaseWrapper wrapper) {
                                faxJob.delete(wrapper);
                            }
                        });
                    }
                    logger.error("RESULT_CANCELED 2");
                    setResult(RESULT_CANCELED);
                    CreateFaxJobActivity.super.onBackPressed();
                }
            });
        }
    }

    /**
     * Stops broadcasts and every subscription, so no pending callback updates views of a destroyed
     * activity; errors here are only logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            receiverRegistry.unregister(this);
            disposables.dispose();
        } catch (Exception ex) {
            logger.error("unregisterreciver error");
        }
    }


    /**
     * Share intents arriving while this screen is already open are handled at once, without
     * waiting for a reload.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIncomingIntent(intent);
    }

    /**
     * The up arrow behaves like back, so it shows the save-draft dialog outside contact mode.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Results of requests made through permissionHelper are handled there; others fall through to
     * the default handling.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionHelper.handleResult(requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Starts the handler's intent with a request code one above the highest pending one, so the
     * first one gets 0. Returns -1 and starts nothing when the handler has no intent.
     */
    @Override
    public synchronized int startForResult(PickerResultHandler pickerResultCallback) {
        int result = -1;
        if (pickerResultCallback.getIntent() != null) {
            // SparseArray keeps keys sorted, so keyAt(size - 1) is the largest pending code.
            // Example: pending codes 0 and 1 give 2; once both have finished the next one is 0
            // again.
            result = pendingCallbacks.size() == 0 ? 0 : pendingCallbacks.keyAt(pendingCallbacks.size() - 1) + 1;
            Intent intent = pickerResultCallback.getIntent();
            pendingCallbacks.append(result, pickerResultCallback);
            startActivityForResult(intent, result);
        } else {
            logger.error("intent is null");
        }
        return result;
    }

}
