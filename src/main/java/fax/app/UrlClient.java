/*
 * A BaseUrlClient that also owns a temporary HTML file and deletes it once the page has finished.
 */
package fax.app;

import android.content.Context;
import android.webkit.WebView;

import com.gartaza.faxlib.Api.ProgressHandler;

import java.io.File;

import io.reactivex.disposables.CompositeDisposable;

/**
 * BaseUrlClient for a page loaded from a temporary HTML file, which it deletes when done.
 */
public class UrlClient extends BaseUrlClient {
    final String tempFilePath;

    public UrlClient(String displayName, String token, Context context, WebView webView,
                     CompositeDisposable disposables, String tempFilePath, String title, ProgressHandler progress) {
        super(displayName, token, context, webView, disposables, title, progress);
        this.tempFilePath = tempFilePath;
    }

    @Override
    void finished() {
        // The base class finishes first, and only then is the file removed.
        super.finished();
        // An empty path means there is no file. File.delete returns false rather than throwing,
        // and that result is not checked.
        if (!tempFilePath.isEmpty()) {
            new File(tempFilePath).delete();
        }
    }
}
