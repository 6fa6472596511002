/*
 * Turns a loaded web page into a PDF and shows it. On the first onPageFinished it prints the
 * WebView through PdfPrint into the cache directory. On success it dismisses the progress and
 * starts the scanner library's PdfActivity as a viewer of that file. On failure it dismisses the
 * progress and shows the error message.
 */
package fax.app;

import android.content.Context;
import android.content.Intent;
import android.print.PdfPrint;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartaza.faxlib.Api.ProgressHandler;
import com.solomon.scannerlib.PdfActivity;

import java.io.File;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Once the page has loaded, prints it to "displayName.pdf" in the cache, hides the progress and
 * opens the PDF in the viewer. token and disposables are not needed for this.
 */
public class BaseUrlClient extends WebViewClient {
    final String displayName;
    final Context context;
    final WebView webView;
    final String title;
    final ProgressHandler progress;
    /**
     * Set on the first call and never reset, so one client prints at most once.
     */
    boolean printed;

    public BaseUrlClient(String displayName, String token, Context context, WebView webView,
                         CompositeDisposable disposables, String title, ProgressHandler progress) {
        this.displayName = displayName;
        this.context = context;
        this.webView = webView;
        this.title = title;
        this.progress = progress;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // a page may report finishing more than once
        if (printed) {
            return;
        }
        printed = true;
        // The name comes straight from displayName: "Invoice" gives Invoice.pdf in the cache, and
        // a later print with the same name writes to that same file.
        File pdf = new File(context.getCacheDir(), displayName + ".pdf");
        PdfPrint.print(webView.createPrintDocumentAdapter(title), pdf, new PdfPrint.Callback() {
            @Override
            public void onPrinted(File pdf) {
                finished();
                Intent intent = new Intent(context, PdfActivity.class);
                // These extras name the file and open it with isUseAsViewer on and isDetect and
                // isExtStorage off.
                intent.putExtra("pdf", pdf.getAbsolutePath());
                intent.putExtra("isDetect", false);
                intent.putExtra("isExtStorage", false);
                intent.putExtra("isUseAsViewer", true);
                context.startActivity(intent);
            }

            @Override
            public void onFailed(Exception error) {
                // Progress is dismissed on both outcomes, so it does not stay up after printing
                // ends.
                finished();
                DialogHelper.showMessage(context, error.getMessage());
            }
        });
    }

    void finished() {
        progress.dismiss();
    }
}
