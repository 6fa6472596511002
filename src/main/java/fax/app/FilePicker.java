/*
 * Wraps one activity and one request code. pick and pickFile send a chooser for
 * ACTION_GET_CONTENT. The activity must forward its result to handleActivityResult, which gathers
 * the picked URIs and hands them to FileListFromUriTask with the wanted FileType. The static
 * helpers getFileName, getExtension and resolveFile turn a URI into a local copy under
 * getTempDirectory, named as the provider shows it.
 */
package fax.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.core.util.Pair;

import com.gartaza.faxlib.Api.ApiCallback;
import com.gartaza.faxlib.Api.FaxNumbersRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.fax.FileListFromUriTask;
import app.fax.ResourceIds;

/**
 * Opens the system file picker under one request code, and turns what the user picked into local
 * (file, display name) pairs of the asked type.
 */
public class FilePicker {
    static final Logger LOG = LoggerFactory.getLogger(FilePicker.class);

    public enum FileType {
        IMAGE,
        PDF,
        CSV
    }

    final Activity activity;
    /**
     * This code is compared in handleActivityResult, so each FilePicker of one activity needs its
     * own code.
     */
    final int requestCode;

    public FilePicker(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void pick(String mimeType, String title, boolean multiple) {
        // Uses localOnly false, so files the provider must download first are offered too.
        pickFile(mimeType, title, multiple, false);
    }

    /**
     * localOnly leaves out files the device would have to download first.
     */
    public void pickFile(String mimeType, String title, boolean multiple, boolean localOnly) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        // CATEGORY_OPENABLE limits the chooser to content that can be opened as a stream, which
        // the copy needs.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, localOnly);
        activity.startActivityForResult(Intent.createChooser(intent, title), requestCode);
    }

    /**
     * False for another request code. For this one, a cancelled pick ends here; otherwise the
     * picked URIs are copied to local files in the background, behind a progress dialog, and the
     * pairs of fileType go to callback.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data, FileType fileType,
                                        ApiCallback<List<Pair<File, String>>> callback) {
        if (requestCode != this.requestCode) {
            return false;
        }
        // Returns true for a cancelled pick, marking the result as handled even though callback is
        // never called.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return true;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        // Several picks arrive as ClipData and a single pick usually as getData. ClipData is
        // checked first so a multiple pick is not cut to one URI. If neither is set, the task
        // still runs with an empty list.
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        FileListFromUriTask task = new FileListFromUriTask(activity,
                new FaxNumbersRequest(activity, ResourceIds.loadingFiles), fileType);
        task.setDelegate(callback);
        task.execute(uris);
        return true;
    }

    /**
     * Where picked files are copied to; the caller cleans it when done.
     */
    public static File getTempDirectory(Context context) {
        File folder = new File(context.getCacheDir(), "picked");
        // The folder is made on every call, so callers can write into it at once.
        folder.mkdirs();
        return folder;
    }

    /**
     * The name the provider shows for uri, else its last path segment.
     */
    public static String getFileName(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Only content URIs have a display name to query; file and other URIs go straight to
            // the last path segment.
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                // Any provider failure falls through to the path segment instead of failing the
                // pick.
                LOG.warn("no display name for {}: {}", uri, e.getMessage());
            }
        }
        String name = uri.getLastPathSegment();
        return name != null ? name : "";
    }

    /**
     * The part after the last dot, in lower case; "" without one.
     */
    public static String getExtension(String fileName) {
        // Example: "Scan.PDF" gives "pdf" and "a.tar.gz" gives "gz". Locale.US keeps the
        // lower-casing the same in every device language.
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        return fileName.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * A local file with uri's content: a content URI is always copied into the temp directory, a
     * file URI only when copy is set (so the original is never deleted with the temp files).
     */
    public static File resolveFile(Context context, Uri uri, boolean copy) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && !copy) {
            return new File(uri.getPath());
        }
        // A fresh subfolder named by System.nanoTime lets two picks with the same display name
        // live side by side.
        File folder = new File(getTempDirectory(context), String.valueOf(System.nanoTime()));
        folder.mkdirs();
        // getName drops any folder part of the provider's name, so "a/b.pdf" is written as
        // "b.pdf".
        String name = new File(getFileName(context, uri)).getName();
        File file = new File(folder, name.isEmpty() ? "file" : name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // Copies in 8 KB blocks until read reports the end of the stream. Both streams close
            // even when the copy fails, and the IOException reaches the caller.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }
}
