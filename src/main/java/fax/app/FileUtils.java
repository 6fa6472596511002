/*
 * Keeps the on-disk layout of a job's documents under the app's files folder. Each document has
 * attachments/ID.pdf, a first-page thumbnail at attachments/ID.png, and its scanned page images
 * under scans/JOBID_ATTACHMENTID. createAttachment and replaceAttachmentFile copy a PDF into place
 * through copyFile and refresh its size and hash. addAttachment first checks the PDF's page count.
 * writeThumbnail renders the stored copy, so the PDF must be written before the thumbnail. The
 * rest are type checks by name or MIME type, and aliases that forward to them.
 */
package fax.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.gartaza.fax886.R;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;
import com.solomon.scannerlib.PdfActivity;

import model.Attachment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import model.FaxJob;
import pdf.PdfService;
import util.AddResult;
import util.FileHasher;

/**
 * File type checks, copies, the documents' files and thumbnails, and the scanned page images kept
 * per document.
 */
public class FileUtils {
    static final Logger LOG = LoggerFactory.getLogger(FileUtils.class);

    /**
     * Why a file could not be added as an attachment.
     */
    public static class AttachmentError extends Exception {
        public AttachmentError(String message) {
            super(message);
        }
    }

    /** getThumbnailFile under the name the job details use. */
    public static File getDocumentFile(Context context, Attachment attachment) {
        return getThumbnailFile(context, attachment);
    }

    /** The job list's thumbnail of a document, relative to the app's files. */
    public static String getDocumentName(Attachment attachment) {
        // Same path as getThumbnailFile but relative: an id of 42 gives "attachments/42.png".
        return "attachments/" + attachment.id + ".png";
    }

    /** The job list's thumbnail of a job without documents, relative to the app's files. */
    public static String getJobFileName(model.FaxJob job) {
        // Example: a null or empty fileName falls back to the job's id.
        return job.fileName != null && !job.fileName.isEmpty() ? job.fileName : job.id;
    }

    /** A name (or path) ending in ".pdf", in any case. */
    public static boolean isPdfFile(String name) {
        // Lower-casing with Locale.US first makes "SCAN.PDF" match too.
        return name != null && name.toLowerCase(Locale.US).endsWith(".pdf");
    }

    public static boolean isPdf(String name) {
        return isPdfFile(name);
    }

    /** A name ending in ".csv", in any case. */
    public static boolean isCsvFile(String name) {
        return name != null && name.toLowerCase(Locale.US).endsWith(".csv");
    }

    public static boolean isPdfMime(String type) {
        return "application/pdf".equalsIgnoreCase(type);
    }

    /**
     * A PDF by its type, or by its extension where the provider reports a generic type such as
     * "application/octet-stream".
     */
    public static boolean isPdfType(String type, String extension) {
        // Example: "application/octet-stream" with extension "PDF" is a PDF; a null type with no
        // extension is not.
        return isPdfMime(type) || "pdf".equalsIgnoreCase(extension);
    }

    public static boolean isImageMime(String type) {
        // Any image subtype counts, such as "image/jpeg" or "IMAGE/PNG"; null is false.
        return type != null && type.toLowerCase(Locale.US).startsWith("image/");
    }

    public static boolean isImageType(String type) {
        return isImageMime(type);
    }

    /**
     * Copies from to to, making to's folder; false (logged) when either side fails.
     */
    public static boolean copyFile(File from, File to) {
        // The target's folder is made first because FileOutputStream cannot create missing
        // folders; an existing target is overwritten.
        File folder = to.getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB blocks until read reports the end of the stream; a missing source
            // also ends as false through the IOException.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            LOG.error("copy {} to {} failed: {}", from, to, e.getMessage());
            return false;
        }
    }

    /**
     * The folder of a document's scanned page images, named "jobId_attachmentId" (the name
     * FileAttacher.attachFiles is given).
     */
    public static File getScanImageDir(Context context, String name) {
        // Example: the name "7_3" gives files/scans/7_3.
        return new File(new File(context.getFilesDir(), "scans"), name);
    }

    /**
     * The paths of a document's stored page images in page (name) order; empty when it has none.
     */
    public static ArrayList<String> getImagePaths(Context context, String faxJobId, String attachmentId) {
        ArrayList<String> paths = new ArrayList<>();
        File[] files = getScanImageDir(context, faxJobId + "_" + attachmentId).listFiles();
        if (files != null) {
            // File order compares the paths as text, and all of them share one folder, so this is
            // the order of the file names.
            Arrays.sort(files);
            for (File file : files) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    /**
     * Deletes a document's stored page images.
     */
    public static void removeAttachment(Context context, String faxJobId, String attachmentId) {
        File folder = getScanImageDir(context, faxJobId + "_" + attachmentId);
        // Files are deleted first because a folder can only be deleted when empty; a missing
        // folder lists null and nothing is thrown.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        folder.delete();
    }

    /** An attachment's PDF: attachments/ID.pdf in the app's files. */
    public static File getAttachmentFile(Context context, Attachment attachment) {
        return new File(new File(context.getFilesDir(), "attachments"), attachment.id + ".pdf");
    }

    public static File getPdfFile(Context context, Attachment attachment) {
        return getAttachmentFile(context, attachment);
    }

    /** An attachment's first-page image: attachments/ID.png in the app's files. */
    public static File getThumbnailFile(Context context, Attachment attachment) {
        return new File(new File(context.getFilesDir(), "attachments"), attachment.id + ".png");
    }

    public static File getFile(Context context, Attachment attachment) {
        return getThumbnailFile(context, attachment);
    }

    /**
     * A new document of job holding a copy of pdf (size, hash, thumbnail), not yet in the job's
     * list; listing it (listAttachment, on the main thread), its title and page count are the
     * caller's.
     */
    public static Attachment createAttachment(Context context, FaxJob job, File pdf) throws IOException {
        Attachment attachment = new Attachment();
        attachment.setFaxJob(job);
        // The copy is named after attachment.id, as getAttachmentFile builds the path.
        if (!copyFile(pdf, getAttachmentFile(context, attachment))) {
            throw new IOException("cannot store " + pdf);
        }
        // Size and hash are taken from the source, which copyFile has just duplicated byte for
        // byte.
        attachment.size = pdf.length();
        attachment.hash = FileHasher.hash(pdf);
        // The thumbnail is rendered from the stored copy, so it must come after the copy; a render
        // that gives no bitmap leaves no thumbnail.
        writeThumbnail(context, attachment);
        return attachment;
    }

    /** Puts the document last in its job's list, which the compose screen's adapter shows. */
    public static void listAttachment(FaxJob job, Attachment attachment) {
        // order is the list size before the add, so it counts up from 0: a job with two documents
        // gives the new one order 2.
        attachment.order = job.getAttachments().size();
        job.getAttachments().add(attachment);
    }

    /**
     * Makes file (a PDF, opened with password) a document of job titled title, with its page
     * count, for the caller to list; an unreadable PDF is refused.
     */
    public static AddResult<Attachment, AttachmentError> addAttachment(Context context, FaxJob job, File file, String title, String password) {
        int pages = PdfService.getInstance().getEngine().readPageCount(file.getAbsolutePath(), password, 0);
        // A count of 0 or less refuses the file before anything is copied, with the
        // compose_invalid_pdf text as the error.
        if (pages <= 0) {
            return AddResult.failure(new AttachmentError(context.getString(R.string.compose_invalid_pdf)));
        }
        try {
            Attachment attachment = createAttachment(context, job, file);
            attachment.title = title;
            attachment.pageCount = pages;
            return AddResult.success(attachment);
        } catch (IOException e) {
            // A failed copy becomes an AttachmentError carrying the IOException's message.
            return AddResult.failure(new AttachmentError(e.getMessage()));
        }
    }

    /** Sets and stores the document's page count. */
    public static void updatePageCount(Context context, final Attachment attachment, int pageCount) {
        attachment.pageCount = pageCount;
        // Saved inside a transaction of ApiManager.database, which supplies the wrapper that save
        // needs.
        ApiManager.database.executeTransaction(new ITransaction() {
            @Override
            public void execute(DatabaseWrapper wrapper) {
                attachment.save(wrapper);
            }
        });
    }

    /** Puts pdf in place of the document's file and takes its size, hash and page count. */
    public static void replaceAttachmentFile(Context context, Attachment attachment, File pdf) throws IOException {
        // The new PDF overwrites the stored one under the same id; the thumbnail file is left as
        // it was.
        if (!copyFile(pdf, getAttachmentFile(context, attachment))) {
            throw new IOException("cannot store " + pdf);
        }
        attachment.size = pdf.length();
        attachment.hash = FileHasher.hash(pdf);
        attachment.pageCount = PdfService.getInstance().getEngine().readPageCount(pdf.getAbsolutePath(), "", (int) attachment.pageCount);
    }

    /** Stores bitmap as the document's thumbnail; a null bitmap changes nothing. */
    public static void setThumbnail(Context context, Attachment attachment, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        File file = getThumbnailFile(context, attachment);
        // The attachments folder may not exist yet, and without it the stream could not be opened.
        // A write failure is only logged.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LOG.error("cannot write the thumbnail {}: {}", file, e.getMessage());
        }
    }

    static void writeThumbnail(Context context, Attachment attachment) {
        String path = getAttachmentFile(context, attachment).getAbsolutePath();
        // Renders page index 0 of the stored PDF through PdfService's engine and hands the result
        // to setThumbnail.
        setThumbnail(context, attachment, PdfService.getInstance().getEngine().getBitmap(path, "", 0));
    }

    /**
     * After a re-scan has replaced a document's file (replaceAttachmentFile) and its page images
     * (FileAttacher): the scanner's own copy of the scan, named name, is deleted.
     */
    public static void saveScanResult(Context context, String faxJobId, String attachmentId, String name) {
        // getExternalCacheDir can be null when shared storage is not available, hence the null
        // check; both cache folders are tried.
        for (File dir : new File[]{context.getCacheDir(), context.getExternalCacheDir()}) {
            if (dir != null) {
                new File(new File(dir, "scanner"), name + ".pdf").delete();
            }
        }
    }

    /** Opens the document in the PDF viewer; its result comes back under requestCode. */
    public static void openAttachment(Activity activity, Attachment attachment, int requestCode) {
        Intent intent = new Intent(activity, PdfActivity.class);
        // The viewer gets the absolute path of the stored copy, not of the source the user picked.
        intent.putExtra("pdf", getAttachmentFile(activity, attachment).getAbsolutePath());
        intent.putExtra("isUseAsViewer", true);
        intent.putExtra("isBlackAndWhite", attachment.blackAndWhite);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void showFile(Activity activity, Attachment attachment, int requestCode) {
        openAttachment(activity, attachment, requestCode);
    }
}
