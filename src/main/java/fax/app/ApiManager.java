/*
 * A process-wide singleton that holds the DBFlow database and string helpers over FlowManager's
 * context, and that loads the user's data. loadData fetches the service options first. It then
 * subscribes to five fetches together through zip and combines their items with the options into
 * one LoadResult. That result is kept in a volatile field, and later calls answer it unless
 * refresh is set. The many aliases further down all delegate to a few core methods, so behaviour
 * changes belong in those.
 */
package fax.app;

import android.content.Context;
import android.content.pm.PackageManager;

import com.gartaza.fax886.R;
import com.gartaza.faxlib.Api.ApiClient;
import com.gartaza.faxlib.Api.ApiException;
import com.gartaza.faxlib.Api.ApiResponse;
import com.gartaza.faxlib.Api.ApiTask;
import com.gartaza.faxlib.Api.FaxNumbersResponse;
import com.gartaza.faxlib.Api.FaxOptions;
import com.gartaza.faxlib.Api.Quota;
import com.gartaza.faxlib.Api.RecordList;
import com.gartaza.faxlib.Api.UserService;
import com.gartaza.faxlib.Api.UserSettings;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.List;

import app.fax.LoadResult;
import core.AppDatabase;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function5;
import model.Account;
import model.FaxMessage;

/**
 * The app-wide access point: the app's strings, its database, and the full load of the user's
 * data from the fax service (loadData), whose last result it keeps.
 */
public class ApiManager {
    /**
     * Read when the class first loads, so FlowManager has to be initialised before anything
     * touches ApiManager.
     */
    public static final DatabaseDefinition database = FlowManager.getDatabase(AppDatabase.class);
    /** database under the names other callers use. */
    public static final DatabaseDefinition transactions = database;
    /**
     * These aliases are the very same DatabaseDefinition object as database, not separate
     * connections or executors.
     */
    public static final DatabaseDefinition dbExecutor = database;
    public static final DatabaseDefinition taskRunner = database;
    public static final DatabaseDefinition apiClient = database;
    public static final DatabaseDefinition executor = database;
    /**
     * Created eagerly with the class; the private constructor keeps it the only instance.
     */
    private static final ApiManager instance = new ApiManager();

    /**
     * Assigned only when a load succeeds and never cleared here; volatile makes a reader on
     * another thread see the latest assigned result without a lock.
     */
    private volatile LoadResult cachedData;

    private ApiManager() {
    }

    public static ApiManager getInstance() {
        return instance;
    }

    /**
     * Every string and package lookup below goes through this context, the one FlowManager was set
     * up with.
     */
    public Context getContext() {
        return FlowManager.getContext();
    }

    public String getString(int resId) {
        return getContext().getString(resId);
    }

    public String getFormattedString(int resId, Object... formatArgs) {
        return getContext().getString(resId, formatArgs);
    }

    /** A plural string with the quantity as its format argument. */
    public String getQuantityString(int resId, int quantity) {
        // The quantity is passed twice, once to pick the plural form and once as the format
        // argument; for example, 3 picks the "other" form in English and fills %d with 3.
        return getContext().getResources().getQuantityString(resId, quantity, quantity);
    }

    /** The app's versionName. */
    public String getAppVersion() {
        Context context = getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, an empty string is returned instead of null or an
            // exception.
            return "";
        }
    }

    /** The service's options from the last full load; null before one. */
    public FaxOptions getServerConfig() {
        // Read into a local once, so the null check and the getOptions call use the same result
        // even if a load finishes in between.
        LoadResult data = cachedData;
        return data != null ? data.getOptions() : null;
    }

    /** The last full load's result; null before one. */
    public LoadResult getCachedData() {
        return cachedData;
    }

    /**
     * Loads the user's data from the service: first the options (which fail with a
     * helpers.ServerException of code 1000 or 1001 when this app version must or may be updated),
     * then the cover pages, the quota (stored on the account), the new messages (stored), the
     * settings and the price document (cached by PriceQueryHelper). Unless refresh is set, the last
     * result is answered when there is one. Needs the session's account.
     */
    public Observable<LoadResult> loadData(final Context context, boolean refresh) {
        LoadResult cached = cachedData;
        // With refresh false and a cached result, the cache is emitted at once with no network
        // call; for example, load(context, false) after one success answers immediately.
        if (!refresh && cached != null) {
            return Observable.just(cached);
        }
        // defer holds off reading the session account and starting any request until subscription,
        // so each subscriber gets a fresh load with the account current at that moment.
        return Observable.defer(() -> {
            final Account account = SessionManager.getAccount();
            // Without a signed-in account the observable fails with an ApiException carrying
            // load_no_account's text, and nothing is fetched.
            if (account == null) {
                return Observable.<LoadResult>error(new ApiException(getString(R.string.load_no_account)));
            }
            // The other fetches start only inside flatMap once the options arrive, so an options
            // error such as the update codes ends the load before them. zip takes one item from
            // each of the five sources; if any source errors, the load errors and the cache is
            // left unchanged. If a source completes without an item, the load ends with no result.
            // The quota is stored on the session as soon as it arrives, even if the load later
            // fails.
            return ApiClient.fetchOptions(context, account.getUserId())
                    .flatMap((Function<FaxOptions, ObservableSource<LoadResult>>) options -> Observable.zip(
                            ApiClient.fetchCoverPages(context, account.getToken()),
                            ApiClient.fetchQuota(context, account.getUserId()).doOnNext(SessionManager::updateQuota),
                            MessageRepository.fetch(context, account),
                            fetchSettings(context, account),
                            fetchPrices(context),
                            (Function5<RecordList, Quota, List<FaxMessage>, UserSettings, FaxNumbersResponse, LoadResult>)
                                    (coverPages, quota, messages, settings, document) ->
                                            new LoadResult(coverPages, quota, messages, settings, document, options)))
                    .doOnNext(result -> cachedData = result);
        });
    }

    /**
     * Wraps the callback-based settings request in an Observable. The request starts on
     * subscription on the main thread, and deliver turns the response into one item or an error.
     */
    static Observable<UserSettings> fetchSettings(final Context context, final Account account) {
        return Observable.create((ObservableOnSubscribe<UserSettings>) emitter ->
                UserService.fetchUserSettings(context, account.getToken(), response -> deliver(emitter, response)))
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    static Observable<FaxNumbersResponse> fetchPrices(final Context context) {
        return Observable.create((ObservableOnSubscribe<FaxNumbersResponse>) emitter ->
                PriceQueryHelper.queryPrice(context, (success, document) -> {
                    // On success, one item followed by completion gives zip exactly what it waits
                    // for.
                    if (success) {
                        emitter.onNext(document);
                        emitter.onComplete();
                    } else {
                        // A failure gives only a generic load_prices_failed error, without the
                        // helper's own reason. tryOnError drops the error quietly if the observer
                        // is already disposed or terminated.
                        emitter.tryOnError(new ApiException(instance.getString(R.string.load_prices_failed)));
                    }
                }, new ApiTask("queryPrice")))
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Shared by the callback wrappers: a success emits the data and completes, and a failure
     * passes on the response's own error through tryOnError.
     */
    static <T> void deliver(ObservableEmitter<T> emitter, ApiResponse<T> response) {
        if (response.isSuccess()) {
            emitter.onNext(response.getData());
            emitter.onComplete();
        } else {
            emitter.tryOnError(response.getError());
        }
    }

    /**
     * The aliases from here to getCurrentFaxJob add nothing: each returns exactly what its target
     * returns, so all of them share the one cache.
     */
    public Observable<LoadResult> load(Context context, boolean refresh) {
        return loadData(context, refresh);
    }

    public LoadResult getLoadResult() {
        return getCachedData();
    }

    public LoadResult getCurrentJob() {
        return getCachedData();
    }

    public LoadResult getFaxJob() {
        return getCachedData();
    }

    public LoadResult getCurrentFaxJob() {
        return getCachedData();
    }

    /**
     * get, getStrings and resources all return the same single instance.
     */
    public static ApiManager get() {
        return getInstance();
    }

    public static ApiManager getStrings() {
        return getInstance();
    }

    public static ApiManager resources() {
        return getInstance();
    }

    public String getText(int resId) {
        return getString(resId);
    }

    /**
     * A call with only an id resolves to getString(int), not to this varargs overload, so it
     * formats nothing and leaves any placeholders as written.
     */
    public String getString(int resId, Object... formatArgs) {
        return getFormattedString(resId, formatArgs);
    }

    public String format(int resId, Object... formatArgs) {
        return getFormattedString(resId, formatArgs);
    }

    public String formatText(int resId, Object... formatArgs) {
        return getFormattedString(resId, formatArgs);
    }

    public String formatString(int resId, Object... formatArgs) {
        return getFormattedString(resId, formatArgs);
    }

    /**
     * The static forms take an explicit context instead of FlowManager's, for example an
     * activity's.
     */
    public static String formatString(Context context, int resId, Object... formatArgs) {
        return context.getString(resId, formatArgs);
    }

    public static String formatResource(Context context, int resId, String... formatArgs) {
        // The cast passes the strings as the format argument list itself, so each string fills its
        // own placeholder in order.
        return context.getString(resId, (Object[]) formatArgs);
    }
}
