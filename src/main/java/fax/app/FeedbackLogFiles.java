/*
 * Stages the feedback attachments. prepareLogFiles copies every file of files/logs into the cache
 * folder that getLogDir names. getLogFiles later lists that folder except the zip that
 * getLogZipFile names, so the zip is never packed into itself. prepareLogFiles must therefore run
 * before the list is taken.
 */
package fax.app;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Copies of the app's log files (files/logs) for the feedback mail, in a cache folder that the
 * settings screen clears when it closes; the zip of them goes in the same folder.
 */
public class FeedbackLogFiles {
    public static File getLogDir(Context context) {
        return new File(context.getCacheDir(), "feedback_logs");
    }

    public static File getLogZipFile(Context context) {
        return new File(getLogDir(context), "logs.zip");
    }

    public static void prepareLogFiles(Context context) {
        File[] logs = new File(context.getFilesDir(), "logs").listFiles();
        File dir = getLogDir(context);
        // The folder is made even when there are no logs, so the zip can always be written there.
        dir.mkdirs();
        if (logs == null) {
            return;
        }
        for (File log : logs) {
            // Each copy keeps the log's name and overwrites an earlier copy of the same name.
            try (InputStream in = new FileInputStream(log);
                 OutputStream out = new FileOutputStream(new File(dir, log.getName()))) {
                ZipUtils.copy(in, out);
            } catch (IOException e) {
                // a log that cannot be read is left out of the mail
            }
        }
    }

    public static ArrayList<File> getLogFiles(Context context) {
        ArrayList<File> files = new ArrayList<>();
        File[] copies = getLogDir(context).listFiles();
        if (copies != null) {
            for (File file : copies) {
                if (!file.equals(getLogZipFile(context))) {
                    files.add(file);
                }
            }
        }
        return files;
    }
}
