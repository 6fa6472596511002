package fax.app;

import android.content.Context;

import java.io.File;
import java.util.List;
import util.FileCleaner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileAttacher {
  final static Logger logger = LoggerFactory.getLogger(FileAttacher.class);

  /**
   * Keeps a scan's page images under decodedName ("jobId_attachmentId") for re-scanning.
   */
  public static void attachFiles(
      List<File> existingFiles,
      File newAttachment,
      Context context,
      String decodedName) {
    // Kept as the document's page images (FileUtils.getImagePaths), in page order; a new scan
    // replaces those of the last one.
    File dir = FileUtils.getScanImageDir(context, decodedName);
    FileCleaner.clean(dir);
    dir.mkdirs();
    for (int i = 0; i < existingFiles.size(); i++) {
      File image = existingFiles.get(i);
      if (!FileUtils.copyFile(image, new File(dir, String.format("page_%03d_%s", i + 1, image.getName())))) {
        logger.error("cannot keep the page image {}", image);
      }
    }
  }
}
