/*
 * Checks FileUtils' type tests on MIME types and file names, and that a document's scanned pages,
 * kept in a folder named from job and attachment ids, are listed sorted by name and removed with
 * the attachment.
 */
package fax.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void pickedFilesAreTypedByMimeTypeOrByName() {
        assertTrue(FileUtils.isPdfType("application/pdf", ""));
        // A generic MIME type falls back to the extension: "pdf" passes, "docx" does not.
        assertTrue(FileUtils.isPdfType("application/octet-stream", "pdf"));
        assertFalse(FileUtils.isPdfType("application/octet-stream", "docx"));
        assertTrue(FileUtils.isImageType("image/jpeg"));
        assertFalse(FileUtils.isImageType("application/pdf"));
        // The name check ignores case, as "Contract.PDF" passes.
        assertTrue(FileUtils.isPdfFile("Contract.PDF"));
        assertTrue(FileUtils.isCsvFile("phone.csv"));
        assertFalse(FileUtils.isCsvFile("phone.xlsx"));
    }

    @Test
    public void aDocumentsScannedPagesAreListedInOrderAndRemovedWithIt() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // The folder name joins the job and attachment ids with an underscore, the same folder
        // getImagePaths("job1", "att1") reads.
        File folder = FileUtils.getScanImageDir(context, "job1_att1");
        folder.mkdirs();
        // page2 is created before page1, so page1 coming first below shows the list is sorted by
        // name, not by creation.
        for (String name : new String[]{"page2.jpg", "page1.jpg"}) {
            new FileOutputStream(new File(folder, name)).close();
        }

        assertEquals(2, FileUtils.getImagePaths(context, "job1", "att1").size());
        assertTrue(FileUtils.getImagePaths(context, "job1", "att1").get(0).endsWith("page1.jpg"));

        FileUtils.removeAttachment(context, "job1", "att1");
        // Removing the attachment deletes the whole folder, after which the listing is empty, not
        // a failure.
        assertFalse(folder.exists());
        assertTrue(FileUtils.getImagePaths(context, "job1", "att1").isEmpty());
    }
}
