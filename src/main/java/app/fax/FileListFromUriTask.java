/*
 * Copies a batch of content URIs into local files off the main thread, keeps only the files that
 * match the requested file type, and hands a list of file and display-name pairs to a delegate.
 * The constructor prepares the progress view and onPreExecute takes a partial wake lock and shows
 * the view. doInBackground reports percent progress per item, and onPostExecute dismisses the
 * view, calls the delegate and releases the lock. The delegate must be set before onPostExecute
 * runs, or the result is dropped.
 */
package app.fax;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import com.gartaza.faxlib.Api.ApiCallback;
import com.gartaza.faxlib.Api.ApiResponse;
import com.gartaza.faxlib.Api.ProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import fax.app.FilePicker;
import fax.app.FileUtils;
import fax.app.MimeTypeResolver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import androidx.core.util.Pair;

public class FileListFromUriTask extends AsyncTask<List<Uri>, Integer, ApiResponse<List<Pair<File, String>>>> {
    final static Logger LOG = LoggerFactory.getLogger("GetFileListFromUriListTask");

    protected Context context;
    protected ApiCallback<List<Pair<File, String>>> delegate;
    FilePicker.FileType fileType;
    ProgressView progressView;

    private PowerManager.WakeLock wakeLock;

    public FileListFromUriTask(Context context, ProgressView progressView, FilePicker.FileType fileType) {
        this.context = context;
        this.fileType = fileType;
        this.progressView = progressView;
        progressView.prepare();
    }

    @Override
    protected ApiResponse<List<Pair<File, String>>> doInBackground(List<Uri>... lists) {
        try {
            // Only the first list is used; when no list is passed at all, an error response is
            // returned instead of an empty one.
            if (lists.length == 0) {
                return new ApiResponse<>(new Exception("not parameter"));
            }

            List<Pair<File, String>> pairs = new ArrayList<>();

            List<Uri> uris = lists[0];
            LOG.info("uri count : {}", uris.size());
            for (int i = 0; i < uris.size(); i++) {
                // Progress is reported before each item using integer division, so 3 URIs give 0,
                // 33 and 66, followed by 100 after the loop.
                publishProgress(100 * i / uris.size());

                Uri uri = uris.get(i);
                LOG.debug(uri.toString());

                String type = MimeTypeResolver.getMimeType(context, uri);
                String filename = FilePicker.getFileName(context, uri);
                String extension = FilePicker.getExtension(filename);

                LOG.debug("mine type: " + type);
                LOG.info("filename: {}", filename);
                LOG.info("extesnion: {}", extension);

                // When no MIME type is found, the type filter is skipped and the URI is still
                // copied.
                if (type != null) {
                    LOG.info("uri type: {}", type);
                    switch (this.fileType) {
                        case IMAGE:
                            if (FileUtils.isImageType(type) == false) {
                                LOG.debug("not image type");
                                continue;
                            }
                            break;
                        case PDF:
                            if (FileUtils.isPdfType(type, extension) == false) {
                                LOG.debug("not pdf type");
                                continue;
                            }
                            // Checks that the lowercased name ends with pdf, so "Scan.PDF" is kept
                            // as it is while "scan" becomes "scan.pdf"; only the display name
                            // changes, not the copied file.
                            if (filename.toLowerCase().endsWith("pdf") == false) {
                                filename += ".pdf";
                                LOG.debug("new filename: " + filename);
                            }
                            break;
                        // Any other file type keeps every URI.
                        default: {
                        }
                    }
                }

                File file = FilePicker.resolveFile(context, uri, true);

                LOG.info("file path: {}", file.getAbsolutePath());

                // URIs that do not yield an existing file are logged and left out, so the result
                // can be shorter than the input.
                if (file.exists()) {
                    LOG.info("add file: {}", file.getAbsolutePath());
                    pairs.add(new Pair<>(file, filename));
                } else {
                    LOG.error("cannot get file from uri : " + uri.toString());
                    LOG.warn("file url: {}", file.getAbsolutePath());
                }
            }

            publishProgress(100);
            return new ApiResponse<>(pairs);

        } catch (Exception ex) {
            LOG.error(ex.getMessage());
            return new ApiResponse<>(ex);
        }
    }

    @Override
    protected void onPostExecute(ApiResponse<List<Pair<File, String>>> response) {
        progressView.dismiss();

        // Locks on the task in the same way as setDelegate, so a delegate set from another thread
        // is seen here.
        synchronized (this) {
            Log.d("abc", "onPostExecute start");
            Log.d("abc", String.format("isuithread: %b", Thread.currentThread() == Looper.getMainLooper().getThread()));

            if (this.delegate != null) {
                this.delegate.onResult(response);
                Log.d("abc", "after this.delegate.onResult");
            }
        }

        // Releases the wake lock taken in onPreExecute, after the delegate has run.
        this.wakeLock.release();

        Log.d("abc", "onPostExecute end");
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // Progress values are out of a maximum of 100.
        progressView.setProgress(progress[0], 100);
    }

    public void setDelegate(ApiCallback<List<Pair<File, String>>> delegate) {
        synchronized (this) {
            this.delegate = delegate;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // A partial wake lock keeps the CPU running while files are copied, even if the screen
        // turns off; the lock is tagged with this class's name.
        PowerManager pm = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
        this.wakeLock.acquire();

        this.progressView.show();
    }
}
