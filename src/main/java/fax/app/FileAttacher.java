package fax.app;

import android.content.Context;

import java.io.File;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileAttacher {
  final static Logger logger = LoggerFactory.getLogger(FileAttacher.class);

  /**
   * The body is empty, so calling this changes nothing.
   */
  public static void attachFiles(
      List<File> existingFiles,
      File newAttachment,
      Context context,
      String decodedName) {
  }
}
