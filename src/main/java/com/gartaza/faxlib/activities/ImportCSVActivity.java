/*
 * Lets the user pick a CSV file of fax numbers, turns each row into a formatted number with an
 * optional label, and returns the list to the caller as a JSON file in the cache directory. A
 * price-query result must arrive as an intent extra. The country list is built from it, and a
 * default country is chosen from saved settings, device detection or a fallback; that country's
 * prefix goes before any number without a leading plus. A pick-file click asks for storage read
 * permission and then opens the file picker, whose result comes back through onActivityResult and
 * csvTaskCallback into importCsvFiles. That method runs an RxJava chain off the main thread,
 * reports progress through a PublishSubject to a ProgressDialog, and ends by setting RESULT_OK
 * with the file path and finishing.
 */
package com.gartaza.faxlib.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.gartaza.faxlib.Api.ApiCallback;
import com.gartaza.faxlib.Api.ApiResponse;
import com.gartaza.faxlib.Api.Country;
import com.gartaza.faxlib.Api.FaxNumbersResponse;
import com.gartaza.faxlib.AppConfig;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import fax.app.ApiManager;
import fax.app.CountryLoader;
import fax.app.DialogHelper;
import fax.app.FaxHtml;
import fax.app.FileReaderUtils;
import fax.app.FileUtils;
import fax.app.FilePicker;
import fax.app.InvalidFileException;
import fax.app.PhoneNormalizer;
import fax.app.SizeFormatter;

import permission.PermissionHandler;
import permission.PermissionRequest;

import app.fax.ActivityHost;
import app.fax.CountryCodeLauncher;
import app.fax.LayoutIds2;
import app.fax.PickerResultHandler;
import app.fax.ResourceIds;
import app.fax.CountryCallback;
import app.fax.UserSettings;
import app.fax.ViewIds;

import app.fax.ui.SearchableItem;

import phone.CountryRepository;

/**
 * Serves as the ActivityHost, so helpers can launch activities through startForResult and have the
 * results routed back to them by request code.
 */
public class ImportCSVActivity extends AppCompatActivity implements ActivityHost {

    private final String logTag = ImportCSVActivity.class.getName();

    final static org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger("ImportCSVActivity");

    /**
     * Holds the subscriptions of the progress observer and of the import chain, so onDestroy can
     * stop both with one dispose call.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    ImageView flagView;
    TextView dialCodeView;
    TextView hintView;
    Button pickFileButton;
    ImageButton helpButton;

    PermissionHandler permissionHelper;
    FilePicker filePicker;


    /**
     * Taken from the launching intent. It feeds the country list and is also used again during the
     * import to parse each number.
     */
    FaxNumbersResponse priceQueryResult;
    CountryLoader countryLoader;
    SharedPreferences preferences;
    UserSettings countrySettings;

    /**
     * The country whose prefix is put before numbers that lack a plus. The import chain reads it
     * from a worker thread while parsing rows.
     */
    Country selectedCountry;

    /**
     * Kept in reversed load order. The picker gets a sorted copy instead of this list.
     */
    List<Country>  countryList;

    /**
     * Maps each request code handed out by startForResult to the handler that should receive that
     * result.
     */
    SparseArray<PickerResultHandler> pendingResultTargets;

    /**
     * Receives the files chosen in the picker. On success the file/string pairs go straight to
     * importCsvFiles. On failure with an error, its message is logged and shown in a dialog. A
     * failure with a null error does nothing visible.
     */
    ApiCallback<List<Pair<File, String>>> csvTaskCallback = new ApiCallback<List<Pair<File, String>>>()
    {
        @Override
        public void onResult(ApiResponse<List<Pair<File, String>>> response) {

            Log.d(logTag,"pdfAsynTaskDelegate");
            Log.d(logTag,String.format("isuithread: %b", Thread.currentThread() == Looper.getMainLooper().getThread()));

            logger.debug("pdf asyn task result: {}" , response.isSuccess());

            if (response.isSuccess()) {

                List<Pair<File, String>> result = response.getResult();

                importCsvFiles(result);
            } else {
                if(response.getError() != null) {
                    logger.error(response.getError().getMessage());
                    DialogHelper.showMessage(ImportCSVActivity.this, response.getError().getMessage());
                }

            }
        }
    };

    /**
     * Synchronized on the activity, the same lock that onActivityResult holds while it reads the
     * map. Returns -1 without launching anything when the handler has no intent.
     */
    @Override
    public synchronized int startForResult(PickerResultHandler targetHandler) {

        int requestCode = -1;
        if(targetHandler.getIntent()!=null)
        {
            // The new code equals the number of pending entries at that moment. For example, with
            // none pending the first launch gets code 0.
            requestCode = pendingResultTargets.size();
            Intent intent = targetHandler.getIntent();

            pendingResultTargets.append(requestCode, targetHandler);

            startActivityForResult(intent, requestCode);

        }
        else
        {
            logger.error("intent is null");
        }
        return requestCode;
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before any picker can call startForResult, which appends to this map.
        pendingResultTargets = new SparseArray<>();
        setContentView(LayoutIds2.activityImportCsv);
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        FloatingActionButton fab = (FloatingActionButton) findViewById(ViewIds.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        flagView  = (ImageView)findViewById(ViewIds.flagImage);

        dialCodeView = (TextView)findViewById(ViewIds.countryCodeText);

        hintView = (TextView)findViewById(ViewIds.hintText);

        pickFileButton = (Button)findViewById(ViewIds.pickFileButton);

        helpButton = (ImageButton)findViewById(ViewIds.helpButton);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);

        Log.d(logTag, PhoneNormalizer.normalize("+852,\r\nee43455433"));

        Log.d(logTag, PhoneNormalizer.normalize("+852,\r\nee43455433+dd55+fff44+1"));
        Log.d(logTag, PhoneNormalizer.normalize("(+882) 1234-45(03)"));

        permissionHelper = new PermissionHandler(this);
        // The picker is given its own request code, so onActivityResult can tell its results apart
        // from the ones handed out by startForResult.
        filePicker = new FilePicker(this, 1001);

        pickFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picker opens only from onGranted. The grant callback reaches the helper
                // through onRequestPermissionsResult.
                permissionHelper.request(new PermissionRequest(ImportCSVActivity.this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE})
                {
                    @Override
                    public void onGranted() {

                        filePicker.pickFile("*/*", ApiManager.getInstance().getString(ResourceIds.chooseCsvFileTitle), false, false);
                    }
                });
            }
        });

        // Without this extra there are no prices or countries to work with, so the else branch
        // shows an alert that closes the activity.
        if(getIntent().hasExtra("PriceQueryResult")) {

            priceQueryResult = getIntent().getParcelableExtra("PriceQueryResult");

            countryLoader = new CountryLoader(priceQueryResult);

            countryList = countryLoader.loadCountries(this);

            Collections.reverse(countryList);

            preferences = PreferenceManager.getDefaultSharedPreferences(this);

            countrySettings = UserSettings.fromPreferences(preferences);

            // The country is chosen in this order: the saved code looked up in the list, then
            // device detection, then the repository default.
            if (countrySettings.getCountryCode() != null && !countrySettings.getCountryCode().isEmpty()) {
                selectedCountry = CountryRepository.getInstance().findByCode(countrySettings.getCountryCode(), countryList);
            } else {
                Country country = CountryRepository.getInstance().detectCountry(this, countryList);
                if (country != null) {
                    selectedCountry = country;
                } else {
                    selectedCountry = CountryRepository.getInstance().getDefaultCountry(countryList);
                }
            }

            // If every lookup failed, the first entry of the reversed list is used. An empty list
            // leaves the country null.
            if(selectedCountry == null && countryList.size() > 0) {
                selectedCountry = countryList.get(0);
            }

            // The chosen code is saved at once, so the next launch starts from the same country.
            if(selectedCountry != null) {
                countrySettings.setCountryCode(selectedCountry.countryCode);
                countrySettings.saveTo(preferences);
            }

            // Fills in the flag, dial code and hint. If no country was found, selectCountry
            // returns early and the views keep their layout defaults.
            selectCountry(selectedCountry);


            helpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logger.debug("help");

                    // The help page is built as HTML and handed to a web view activity, together
                    // with a title string.
                    String html = FaxHtml.coverPageHtml(ImportCSVActivity.this);

                    final Intent intent = new Intent(ImportCSVActivity.this, SimpleWebViewActivity.class);
                    intent.putExtra("html", html);
                    intent.putExtra("title", ImportCSVActivity.this.getResources().getString(ResourceIds.importHelpTitle));


                    startActivity(intent);
                }
            });

            // Captured so the inner dialog listeners can start an activity from this instance.
            final ImportCSVActivity self = this;

            flagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // With more than one country, a picker opens. With exactly one, the only
                    // possible action is the install prompt below. With an empty list, a tap does
                    // nothing.
                    if (ImportCSVActivity.this.countryList.size() > 1) {

                        for(Country c : ImportCSVActivity.this.countryList)
                        {
                            Log.d("MyCountryCode", c.countryCode + " " + c.prefix);
                        }

                        // The picker works on a sorted copy. A choice comes back through
                        // selectCountry, which also persists it.
                        ArrayList<Country> sortList = CountryRepository.getInstance().sortCountries(ImportCSVActivity.this.countryList);

                        CountryCodeLauncher launcher = new CountryCodeLauncher(ImportCSVActivity.this, sortList, ImportCSVActivity.this.selectedCountry);

                        launcher.addListener(new CountryCallback() {
                            @Override
                            public void onResult(Country result) {

                                selectCountry(result);
                            }
                        });

                        launcher.launch();

                    } else if(ImportCSVActivity.this.countryList.size() == 1) {

                        // When the configured app name equals this fixed value the tap does
                        // nothing; otherwise a dialog offers to open a store listing.
                        if("snapfax".equals(AppConfig.getInstance().getAppInfo().getName())){


                        }else {

                            String message = ApiManager.getInstance().getString(ResourceIds.installSnapfaxMessage);

                            DialogHelper.showChoiceDialog(self, "", message, DialogHelper.ButtonType.OK_CANCEL, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent appStore = new Intent(Intent.ACTION_VIEW);
                                    appStore.setData(Uri.parse("market://details?id=com.gartaza.snapfax"));

                                    // If no activity can handle the store URI, the exception is
                                    // swallowed and the dialog simply closes.
                                    try {
                                        self.startActivity(appStore);
                                    } catch (Exception e) {
                                    }
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                        }
                    }
                }
            });
        }
        else
        {
            // Reached when the launch intent carries no price result. Confirming the alert
            // finishes the activity.
            DialogHelper.showAlertWithListener(ImportCSVActivity.this, "", "No Price record found!", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Ends both the progress subscription and the import chain, so their callbacks no
            // longer touch this destroyed activity.
            disposables.dispose();
        } catch (Exception e) {

            logger.error("unregisterreciver error");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The file picker is asked first. If it claims the request code, it parses the chosen
        // files and reports them through csvTaskCallback, and nothing else runs.
        if (filePicker.handleActivityResult(requestCode, resultCode, data, FilePicker.FileType.CSV, csvTaskCallback)) {

            return;
        }

        // Shares its lock with startForResult, so a launch and a result never change the map at
        // the same time. Unknown codes are ignored.
        synchronized (this) {

            PickerResultHandler target = pendingResultTargets.get(requestCode);

            if (target == null)
                return;

            target.handleResult(resultCode, data);

            // The entry is removed only after the handler has run, so each code is delivered at
            // most once.
            pendingResultTargets.remove(requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The permission helper consumes the results of requests it made. Anything else falls
        // through to the default handling.
        if(permissionHelper.onPermissionsResult(requestCode, permissions, grantResults))
            return;

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the activity without setting a result.
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Switches the default country, saves its code, and refreshes the flag, dial code and hint
     * views. A null argument changes nothing.
     */
    void selectCountry(Country country)
    {
        if(country == null)
            return;

        String oldCountryCode = selectedCountry.countryCode;

        selectedCountry = country;

        countrySettings.setCountryCode(selectedCountry.countryCode);

        countrySettings.saveTo(preferences);

        // The country is looked up again by code in countryList, so the flag and prefix shown come
        // from the list entry.
        country = CountryRepository.getInstance().findByCode(selectedCountry.countryCode, countryList);

        if(country != null) {

            try {
                // A flag resource id of 0 gives no drawable, and the previous image stays in
                // place.
                Drawable flagDrawable = country.flagResId != 0 ? ContextCompat.getDrawable(getBaseContext(), country.flagResId) : null;

                if (flagDrawable != null) {
                    flagView.setImageDrawable(flagDrawable);
                }

                String dialCode = String.format("%s", country.prefix);

                dialCodeView.setText(dialCode);

                // The hint is built from fixed example resources, so it stays the same whichever
                // country is selected.
                String phoneNumberExample = ApiManager.formatResource(this, ResourceIds.phoneNumberExampleFormat,
                        getString(ResourceIds.exampleCountryCode), getString(ResourceIds.exampleAreaCode), getString(ResourceIds.exampleLocalNumber));

                hintView.setText(phoneNumberExample);

            } catch (Exception e) {

                Log.d("asdfasdf", e.getMessage());

                logger.error(e.getMessage());
            }
        }

    }

    /**
     * Reads each CSV into a list of SearchableItem and returns the result to the caller as a JSON
     * temp file. Only one emission is expected per file. Progress goes to a dialog as a percentage
     * of files started.
     */
    synchronized void importCsvFiles(List<Pair<File, String>> csvFiles)
    {
        // Raw-typed subject. Progress values are pushed into it from worker threads and reach the
        // observer on the main thread.
        PublishSubject progressSubject = PublishSubject.create();

        final ProgressDialog progressDialog = new ProgressDialog(ImportCSVActivity.this);

        progressDialog.setTitle(ResourceIds.importProgressTitle);
        progressDialog.setMessage("");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);

        // The dialog is shown on the first progress value rather than up front, and is dismissed
        // on error or completion.
        progressSubject.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable s) {

                ImportCSVActivity.this.disposables.add(s);
            }

            @Override
            public void onNext(Integer progress) {

                Log.d("abe", String.format("onnext %d", progress));

                if(!progressDialog.isShowing())
                    progressDialog.show();

                progressDialog.setProgress(progress);
            }

            @Override
            public void onError(Throwable t) {

                Log.d("abe", String.format("onError %s", t.getMessage()));

                if(progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            @Override
            public void onComplete() {

                Log.d("abe", String.format("onError %s", "onComplete"));

                if(progressDialog.isShowing())
                    progressDialog.dismiss();

                Log.d(logTag,  "PublishSubject onComplete ");

            }
        });

        // Counts files that have started parsing or been skipped. Shared by the steps of the
        // chain.
        final AtomicInteger done = new AtomicInteger();

        // Worked example: 4 files give 25.0, so progress reads 0, 25, 50 and 75 as each file
        // begins. An empty list gives Infinity, but 0 times Infinity is NaN, which casts to 0, and
        // then no item flows.
        final double oneFilePercent = 100.0/csvFiles.size();

        getCacheDir();

        // Flattens the list in order, checks each file, parses it, and delivers one list per file
        // on the main thread. A gap of over five minutes between emissions fails the chain with a
        // TimeoutException.
        Observable.just(csvFiles).
                subscribeOn(Schedulers.io()).
                observeOn(Schedulers.newThread()).
                concatMapIterable(new Function<List<Pair<File, String>>, Iterable<Pair<File, String>>>() {
                    @Override
                    public Iterable<Pair<File, String>> apply(List<Pair<File, String>> files)  {

                        Log.d(logTag,String.format("action: %s, isuithread: %b","concat map keep order", Thread.currentThread() == Looper.getMainLooper().getThread()));
                        // Runs once for the whole list. Since nothing has been counted yet, it
                        // shows the dialog at 0.
                        progressSubject.onNext((int)(done.get()*oneFilePercent));
                        return files;
                    }
                }).
                map(new Function<Pair<File, String>, Pair<File, String>>() {
                    @Override
                    public Pair<File, String> apply(Pair<File, String> file) throws InvalidFileException {

                        // The file's paired string decides whether it counts as a CSV. Throwing
                        // here sends the message to onError and ends the whole import.
                        if(!FileUtils.isCsvFile(file.second))
                        {
                            throw  new InvalidFileException("Invalid CSV File!");
                        }

                        final long fileSize = file.first.length(); // Get length of file in bytes

                        // 500 × 1024 = 512000 bytes.
                        final long maxFileSize = 500 * 1024; // 500 KB limit, in bytes

                        // For example, a 600 KB file (614400 bytes) is larger than 512000 and is
                        // rejected with a message showing both sizes.
                        if (fileSize > maxFileSize) {

                            String sizeLimitStr = ApiManager.getInstance().getFormattedString(ResourceIds.fileTooLargeMessage, SizeFormatter.format(fileSize), SizeFormatter.format(maxFileSize));

                            throw  new InvalidFileException(sizeLimitStr);
                        }



                        return file;
                    }
                }).
                map(new Function<Pair<File, String>, Pair<Pair<File, String>, Boolean>>() {
                    @Override
                    public Pair<Pair<File, String>, Boolean> apply(Pair<File, String> file) {

                        Log.d(logTag,String.format("action: %s, isuithread: %b","remove password", Thread.currentThread() == Looper.getMainLooper().getThread()));


                        // Every file is paired with true.
                        return new Pair<>(file, true);
                    }
                }).
                skipWhile(new Predicate<Pair<Pair<File, String>, Boolean>>() {
                    // skipWhile drops leading items only while its test holds. Each pair here
                    // carries true, so the test returns false at once and every item passes.
                    @Override
                    public boolean test(Pair<Pair<File, String>, Boolean> check) {

                        Log.d(logTag,String.format("action: %s, isuithread: %b","skipWhile", Thread.currentThread() == Looper.getMainLooper().getThread()));

                        // skipped files still count towards the progress
                        if(!check.second) {

                            done.incrementAndGet();
                            return true;
                        }
                        return false;
                    }
                }).
                map(new Function<Pair<Pair<File, String>, Boolean>, Pair<File, String>>() {
                    @Override
                    public Pair<File, String> apply(Pair<Pair<File, String>, Boolean> pair2BooleanPair2) {

                        // Unwraps the pair back to the file and its string.
                        return pair2BooleanPair2.first;
                    }
                }).
                map(new Function<Pair<File, String>, ArrayList<SearchableItem>>() {
                    @Override
                    public ArrayList<SearchableItem> apply(Pair<File, String> fileStringPair2) throws IOException, InvalidFileException {

                        Log.d(logTag,String.format("action: %s, isuithread: %b","file to attachment", Thread.currentThread() == Looper.getMainLooper().getThread()));


                        // The progress value is taken before the counter moves on. For example,
                        // the third of four files reports 2 × 25 = 50.
                        progressSubject.onNext((int)(done.getAndIncrement()*oneFilePercent));

                        ArrayList<SearchableItem> importedItemList = new ArrayList<SearchableItem>();

                        // If the reader cannot be opened, the chain fails with a readable message.
                        Reader reader = FileReaderUtils.openReader(fileStringPair2.first);

                        if(reader == null)
                        {
                            throw new InvalidFileException("Cannot read the csv file!");
                        }

                        // CSVFormat.DEFAULT splits on commas and has no header, so every line is
                        // treated as data.
                        CSVParser csvReader = new CSVParser(reader, CSVFormat.DEFAULT);

                        // Any parse error ends the import with its message (onError below), and
                        // both readers are closed in finally either way.
                        try {
                            for (CSVRecord record : csvReader) {

                                int size = record.size();

                                // Rows with no columns are skipped.
                                if (size < 1)
                                    continue;

                                String value = "";

                                // The first column is the number. The second, when present,
                                // becomes the item's value; otherwise the value is empty.
                                String number = record.get(0).trim();

                                if (size >= 2)
                                    value = record.get(1).trim();

                                // Rows whose number is empty after normalizing are dropped, not
                                // reported.
                                number = PhoneNormalizer.normalize(number).trim();

                                if (number.isEmpty())
                                    continue;

                                // Numbers without a leading plus get the selected country's prefix
                                // put in front.
                                if (!number.startsWith("+")) {
                                    //add default country code
                                    number = ImportCSVActivity.this.selectedCountry.prefix + number;
                                }
                                // stored in the number dialog's form, so a repeat is seen as one
                                number = new CountryLoader(priceQueryResult).parseNumber(number).getFormattedNumber();

                                importedItemList.add(new SearchableItem(number, value));
                            } // end of for
                        }
                        catch (Exception e)
                        {
                            // Any exception in the loop, including one from number parsing, is
                            // rethrown with its message, so onError shows it.
                            throw new InvalidFileException(e.getMessage());
                        }
                        finally {
                            // The parser is closed before the reader it wraps. This also runs when
                            // a row has failed.
                            csvReader.close();
                            reader.close();
                        }

                        return importedItemList;
                    }
                }).
                timeout(5, TimeUnit.MINUTES).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<ArrayList<SearchableItem>>() {
                    @Override
                    public void onSubscribe(Disposable s) {

                        ImportCSVActivity.this.disposables.add(s);
                    }

                    @Override
                    public void onNext(final ArrayList<SearchableItem> importedItems) {

                        Log.d(logTag,String.format("action: %s, isuithread: %b","Final update ui", Thread.currentThread() == Looper.getMainLooper().getThread()));


                        // Posts the work to the UI thread. The delivery already arrives there
                        // because of observeOn.
                        ImportCSVActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    Intent result = new Intent();

                                    // The file ends in .csv but holds the items as Gson JSON in
                                    // UTF-8. Only its path goes back to the caller.
                                    File importedNumbersFile = File.createTempFile(UUID.randomUUID().toString()+"_import", ".csv", ImportCSVActivity.this.getBaseContext().getCacheDir());

                                    try (FileOutputStream fos = new FileOutputStream(importedNumbersFile)) {
                                        Gson gson = new Gson();

                                        String json = gson.toJson(importedItems);

                                        try (OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8")) {
                                            osw.write(json);
                                        }
                                    }

                                    result.putExtra("numbers_csv_path", importedNumbersFile.getPath());

                                    // When embedded under a parent activity, the result is set on
                                    // the parent.
                                    if(getParent() == null)
                                        setResult(Activity.RESULT_OK, result);
                                    else
                                        getParent().setResult(Activity.RESULT_OK, result);

                                } catch (Exception e) {
                                    Toast.makeText(ImportCSVActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                } finally {
                                    // Finishes whether or not the write succeeded. A write failure
                                    // is only shown as a toast, and no OK result is set then.
                                    ImportCSVActivity.this.finish();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable t) {

                        // Completing the subject dismisses the progress dialog before the error
                        // message is shown.
                        progressSubject.onComplete();

                        String message = t.getMessage();

                        // A timeout's own message is replaced by a fixed text.
                        if (t instanceof TimeoutException)
                            message = "Process time out";

                        DialogHelper.showMessage(ImportCSVActivity.this,  message);
                    }

                    @Override
                    public void onComplete() {

                        // Reached after the last file. It closes the dialog, though the activity
                        // has normally been finished from onNext already.
                        progressSubject.onComplete();
                    }
                });
    }

}
