/*
 * Sends every request through one blocking post helper and wraps each call in an RxJava Observable
 * that does nothing until subscribed, then runs on an io thread; any IOException or ApiException
 * reaches the subscriber's onError. post checks the reply envelope and returns its data element,
 * which the typed overload converts with the shared Gson. getStatus keeps one piece of
 * process-wide state, updateOffered, which later status calls send back.
 */
package com.gartaza.faxlib.Api;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import helpers.ServerException;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Talks JSON to the fax service. Every call is a POST of a JSON object to a path under the base url;
 * the reply is {"data": ...} or {"errors": [{"code", "message"}, ...]}. The Observables do their
 * network work on the io scheduler.
 */
public class ApiClient {
    /**
     * Java system property naming another base url for the fax service, e.g. the stub server on
     * 127.0.0.1 that tests and runs use.
     */
    public static final String URL_PROPERTY = "fax.api.url";

    /**
     * One Gson instance serves all threads; Gson is thread-safe once built.
     */
    static final Gson gson = new Gson();

    /**
     * AppConfig.apiUrl, unless URL_PROPERTY is set.
     */
    public static String getBaseUrl() {
        // Read on every request, so setting the property affects the very next call.
        String url = System.getProperty(URL_PROPERTY);
        if (url != null) {
            return url;
        }
        // app.config.AppConfig is not in the build yet, so its apiUrl is read by name.
        try {
            // The null receiver works because apiUrl is read as a static field.
            return (String) Class.forName("app.config.AppConfig").getField("apiUrl").get(null);
        } catch (ReflectiveOperationException e) {
            // A missing class or field fails every request with this message instead of falling
            // back to a default.
            throw new IllegalStateException("no fax service url: set " + URL_PROPERTY, e);
        }
    }

    public static Observable<Quota> fetchQuota(final Context context, final String userId) {
        return Observable.fromCallable(() -> post(context, "/user/quota", fields("userId", userId), Quota.class))
                .subscribeOn(Schedulers.io());
    }

    public static Observable<JobQueryResult> queryFaxJobs(final Context context, final JobQueryRequest request) {
        return Observable.fromCallable(() -> post(context, "/faxjobs/query", request, JobQueryResult.class))
                .subscribeOn(Schedulers.io());
    }

    /**
     * The important notice and the redeem settings. Fails with a ServerException of code 1000 or
     * 1001 when the service wants this app version updated; an offered update (1001) that the user
     * declined is not offered again.
     */
    public static Observable<FaxOptions> fetchOptions(final Context context, final String userId) {
        // RxJava 2 rejects a null from fromCallable, so a reply without options ends the
        // Observable with an error.
        return Observable.fromCallable(() -> getStatus(context, userId).options)
                .subscribeOn(Schedulers.io());
    }

    /**
     * The cover pages, each with its template and thumbnail stored under RecordFiles; the list is
     * kept by DataSource.
     */
    public static Observable<RecordList> fetchCoverPages(final Context context, final String token) {
        return Observable.fromCallable(() -> {
            RecordList list = post(context, "/coverpages", fields("token", token), RecordList.class);
            // All files are fetched before the list is saved, so one failed download aborts the
            // call and leaves the saved list unchanged; files already on disk are skipped by
            // download.
            for (Record record : list.records) {
                String path = "/coverpages/" + record.id;
                download(path + "/template", RecordFiles.getTemplateFile(context, record));
                download(path + "/thumbnail", RecordFiles.getThumbnail(context, record));
            }
            fax.app.DataSource.saveRecords(context, list);
            return list;
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Every message the service keeps for the user, oldest first.
     */
    public static Observable<List<MessageItem>> fetchMessages(final Context context, final String token) {
        // The TypeToken keeps the element type List<MessageItem>, which a plain Class cannot
        // express for Gson.
        final Type type = new TypeToken<List<MessageItem>>() {}.getType();
        // Uses the untyped post and converts with the Type, because the typed overload takes only
        // a Class.
        return Observable.fromCallable(() -> gson.<List<MessageItem>>fromJson(post(context, "/messages", fields("token", token)), type))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Sends a fax job; the service charges the credits and answers the job's first status.
     */
    public static Observable<JobStatus> submitFaxJob(final Context context, final SubmitFaxRequest request) {
        return Observable.fromCallable(() -> post(context, "/faxjobs/submit", request, JobStatus.class))
                .subscribeOn(Schedulers.io());
    }

    /** An update was offered (code 1001): asked again in this process, the user has declined it. */
    static volatile boolean updateOffered;

    static AccountStatus getStatus(Context context, String userId) throws IOException, ApiException {
        try {
            // updateDeclined is sent as the string "true" or "false". Example: the first call
            // sends "false"; if the service answers error 1001, the flag turns true and every
            // later status call in this process sends "true".
            return post(context, "/user/status", fields("userId", userId, "updateDeclined", String.valueOf(updateOffered)), AccountStatus.class);
        } catch (ServerException e) {
            // The |= keeps the flag set once true: a later error with another code, such as 1000,
            // never clears it; volatile makes the write visible to other io threads.
            updateOffered |= e.getCode() == 1001;
            throw e;
        }
    }

    static JsonObject fields(String... namesAndValues) {
        JsonObject object = new JsonObject();
        // Arguments must come in name-value pairs: an odd count throws
        // ArrayIndexOutOfBoundsException on the last name. fields("userId", "u1") gives
        // {"userId":"u1"}; every value is a JSON string.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            object.addProperty(namesAndValues[i], namesAndValues[i + 1]);
        }
        return object;
    }

    static <T> T post(Context context, String path, Object body, Class<T> type) throws IOException, ApiException {
        // Gson returns null for a null or JSON null element, so a reply without data yields null
        // here.
        return gson.fromJson(post(context, path, body), type);
    }

    /**
     * Posts body as JSON and returns the reply's data; blocks, so it runs off the main thread.
     */
    static JsonElement post(Context context, String path, Object body) throws IOException, ApiException {
        HttpURLConnection connection = (HttpURLConnection) new URL(getBaseUrl() + path).openConnection();
        try {
            // Each request waits at most 15 s to connect and 30 s between reads; a timeout
            // surfaces as an IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Every request carries the installed versionCode, or 0 when it cannot be read.
            connection.setRequestProperty("X-App-Version", String.valueOf(appVersion(context)));
            try (OutputStream out = connection.getOutputStream()) {
                out.write(gson.toJson(body).getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Codes from 400 up carry their body in the error stream, which can be null when the
            // reply has no body.
            InputStream in = status < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
            JsonObject reply;
            try {
                reply = in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (JsonParseException | IllegalStateException e) {
                reply = null;
            } finally {
                if (in != null) in.close();
            }
            if (reply == null) {
                // Example: a 502 answered with an HTML page gives ApiException("HTTP 502 from
                // /user/quota").
                throw new ApiException(String.format("HTTP %d from %s", status, path));
            }
            JsonArray errors = reply.getAsJsonArray("errors");
            // Errors are checked instead of the status: a 200 reply with errors throws, and a 4xx
            // or 5xx reply with a readable envelope and no errors returns its data.
            if (errors != null && errors.size() > 0) {
                throw new ServerException(gson.fromJson(errors, new TypeToken<List<ApiError>>() {}.getType()));
            }
            return reply.get("data");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Stores the file at path under target, unless target is there already.
     */
    static void download(String path, File target) throws IOException, ApiException {
        // Existence alone decides: a file already on disk is never fetched again.
        if (target.exists()) return;
        HttpURLConnection connection = (HttpURLConnection) new URL(getBaseUrl() + path).openConnection();
        try {
            // No method is set, so this is a GET; any code but 200 fails the download.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new ApiException(String.format("HTTP %d from %s", connection.getResponseCode(), path));
            }
            target.getParentFile().mkdirs();
            // Writing to a .part file and renaming it means target only ever appears whole; an
            // interrupted copy leaves just the .part file, which the next attempt overwrites.
            File part = new File(target.getPath() + ".part");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            // The streams are closed by this point, so the whole file is on disk before the
            // rename.
            if (!part.renameTo(target)) {
                throw new IOException("cannot store " + target);
            }
        } finally {
            connection.disconnect();
        }
    }

    static int appVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to 0, which post then sends as the X-App-Version header.
            return 0;
        }
    }
}
