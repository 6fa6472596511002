package fax.app;

import android.content.Context;

import java.io.File;
import java.util.List;

public class FileAttacher {
  final static xi.d_2 logger = xi.f_2.k(FileAttacher.class);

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
