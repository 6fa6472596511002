package fax.app;

import android.content.Context;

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

/**
 * File type checks, copies, and the scanned page images kept per document.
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

    /** A name (or path) ending in ".pdf", in any case. */
    public static boolean isPdfFile(String name) {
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
        return isPdfMime(type) || "pdf".equalsIgnoreCase(extension);
    }

    public static boolean isImageMime(String type) {
        return type != null && type.toLowerCase(Locale.US).startsWith("image/");
    }

    public static boolean isImageType(String type) {
        return isImageMime(type);
    }

    /**
     * Copies from to to, making to's folder; false (logged) when either side fails.
     */
    public static boolean copyFile(File from, File to) {
        File folder = to.getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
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
        return new File(new File(context.getFilesDir(), "scans"), name);
    }

    /**
     * The paths of a document's stored page images in page (name) order; empty when it has none.
     */
    public static ArrayList<String> getImagePaths(Context context, String faxJobId, String attachmentId) {
        ArrayList<String> paths = new ArrayList<>();
        File[] files = getScanImageDir(context, faxJobId + "_" + attachmentId).listFiles();
        if (files != null) {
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

    /** An attachment's first-page image: attachments/ID.png in the app's files. */
    public static File getThumbnailFile(Context context, Attachment attachment) {
        return new File(new File(context.getFilesDir(), "attachments"), attachment.id + ".png");
    }
}
