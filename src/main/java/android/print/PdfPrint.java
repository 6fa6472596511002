/*
 * Drives a PrintDocumentAdapter by hand the way the print framework would: onStart, then onLayout
 * with fixed A4 attributes, then onWrite of all pages into the given file. Each step starts inside
 * the callback of the one before, and every exit path calls onFinish once before the Callback
 * hears the outcome.
 */
package android.print;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

/**
 * Prints a document (e.g. a WebView's print adapter) into a PDF file, A4, through the adapter's
 * layout and write callbacks, whose constructors the SDK keeps to this package.
 */
public class PdfPrint {
    public interface Callback {
        void onPrinted(File pdf);

        void onFailed(Exception error);
    }

    public static void print(final PrintDocumentAdapter adapter, final File out, final Callback callback) {
        // A4, 600 by 600 dpi and no minimum margins are the only attributes the layout sees; the
        // two "pdf" strings are the resolution's id and label.
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build();
        adapter.onStart();
        // The old attributes are null because no layout came before this one, and the trailing
        // null passes no extras Bundle.
        adapter.onLayout(null, attributes, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                final ParcelFileDescriptor file;
                try {
                    // Create plus truncate overwrites an existing file from the start instead of
                    // appending; if opening fails, the job ends through failed.
                    file = ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_CREATE
                            | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);
                } catch (IOException e) {
                    failed(adapter, callback, e.getMessage());
                    return;
                }
                adapter.onWrite(new PageRange[] {PageRange.ALL_PAGES}, file, new CancellationSignal(),
                        new PrintDocumentAdapter.WriteResultCallback() {
                            @Override
                            public void onWriteFinished(PageRange[] pages) {
                                // The descriptor is closed before onFinish and the callback, so
                                // the caller gets the file with no descriptor still open on it.
                                close(file);
                                adapter.onFinish();
                                callback.onPrinted(out);
                            }

                            @Override
                            public void onWriteFailed(CharSequence error) {
                                close(file);
                                failed(adapter, callback, error);
                            }
                        });
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                failed(adapter, callback, error);
            }
        }, null);
    }

    /**
     * Wraps the adapter's error text in an IOException; a null text becomes the string "null"
     * through String.valueOf.
     */
    static void failed(PrintDocumentAdapter adapter, Callback callback, CharSequence error) {
        adapter.onFinish();
        callback.onFailed(new IOException(String.valueOf(error)));
    }

    static void close(ParcelFileDescriptor file) {
        try {
            file.close();
        } catch (IOException ignored) {
        }
    }
}
