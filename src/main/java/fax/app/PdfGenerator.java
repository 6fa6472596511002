/*
 * Loads an HTML string into an off-screen WebView under a progress handler labeled with the
 * generatingPdf string, choosing between two loading methods from the pref_webview_to_pdf_method
 * preference. Both methods show the progress handler first, set UTF-8 as the text encoding and
 * start loading. They then attach a client (BaseUrlClient or UrlClient) that receives the WebView,
 * the progress handler, the disposables, the title and the token. The file-URL method first writes
 * the HTML to a temporary file through writeFile, and it dismisses the progress handler itself
 * when that step fails.
 */
package fax.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebView;

import com.gartaza.faxlib.Api.FaxNumbersRequest;
import com.gartaza.faxlib.Api.ProgressHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URL;
import java.util.UUID;

import app.fax.ResourceIds;
import io.reactivex.disposables.CompositeDisposable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdfGenerator {
  static final Logger logger = LoggerFactory.getLogger(PdfGenerator.class);

  public static void generatePdf(
      final CompositeDisposable disposables,
      final Context context,
      final String html,
      final String title,
      final String fileDisplayName,
      final String token) {

    logger.debug("generatePDFByWebView");
    logger.debug(html);

    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    String pref_webview_to_pdf_method = pref.getString(
        "pref_webview_to_pdf_method",
        context.getString(ResourceIds.defaultWebviewToPdfMethod));

    logger.debug(String.format("pref_webview_to_pdf_method: %s", pref_webview_to_pdf_method));

    // Matching ignores case, and any value other than the two known names also ends in the
    // base-URL method.
    if (pref_webview_to_pdf_method.equalsIgnoreCase("load_data_with_base_url")) {
      logger.debug("load_data_with_base_url");
      generatePdfWithBaseUrl(
          disposables,
          context,
          html,
          title,
          fileDisplayName,
          token);
    } else if (pref_webview_to_pdf_method.equalsIgnoreCase("load_url")) {
      logger.debug("load_url");
      generatePdfWithUrl(
          disposables,
          context,
          html,
          title,
          fileDisplayName,
          token);
    } else {
      logger.debug("load_data_with_base_url");
      generatePdfWithBaseUrl(
          disposables,
          context,
          html,
          title,
          fileDisplayName,
          token);
    }
  }

  public static void generatePdfWithBaseUrl(
      final CompositeDisposable disposables,
      final Context context,
      final String html,
      final String title,
      String fileDisplayName,
      String token) {

    // The shown progress handler is handed to the client together with the title.
    ProgressHandler progress = new FaxNumbersRequest(context, ResourceIds.generatingPdf);
    progress.prepare();
    progress.show();

    WebView webView = new WebView(context);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Safe Browsing settings exist from API 26 on; there they are turned off for this off-screen
      // page.
      webView.getSettings().setSafeBrowsingEnabled(false);
    }
    webView.getSettings().setDefaultTextEncodingName("UTF-8");
    // With a null base URL and a null history URL, the page is rendered straight from the string,
    // with no file on disk.
    webView.loadDataWithBaseURL(
        null,
        html,
        "text/html; charset=utf-8",
        "UTF-8",
        null);

    webView.setWebViewClient(new BaseUrlClient(fileDisplayName, token, context, webView, disposables, title, progress));
  }

  public static void generatePdfWithUrl(
      final CompositeDisposable disposables,
      final Context context,
      final String html,
      final String title,
      String fileDisplayName,
      String token) {

    ProgressHandler progress = new FaxNumbersRequest(context, ResourceIds.generatingPdf);
    progress.prepare();
    progress.show();

    WebView webView = new WebView(context);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      webView.getSettings().setSafeBrowsingEnabled(false);
    }
    webView.getSettings().setDefaultTextEncodingName("UTF-8");
    webView.getSettings().setAllowFileAccess(true);
    webView.getSettings().setAllowContentAccess(true);

    // If the external cache directory is unavailable (null), createTempFile falls back to the
    // system temporary directory.
    File cacheDir = context.getExternalCacheDir();
    File targetTempFile = null;

    try {
      // The file name is the UUID, then random digits added by createTempFile, then the suffix;
      // for example, fileDisplayName "invoice" gives a name ending in "_invoice.html".
      targetTempFile = File.createTempFile(
          UUID.randomUUID().toString(),
          String.format("_%s.html", fileDisplayName),
          cacheDir);

      // If writing fails or throws, nothing is loaded and the progress handler is dismissed here.
      if (writeFile(targetTempFile, html)) {
        URI uri = targetTempFile.toURI();
        URL url = uri.toURL();
        String urlString = url.toString();
        String filePath = targetTempFile.getAbsolutePath();
        Log.d("fax", filePath);
        webView.loadUrl(urlString);
      } else {
        progress.dismiss();
      }
    } catch (IOException exception) {
      progress.dismiss();
      exception.printStackTrace();
      DialogHelper.showMessage(context, exception.getMessage());
    }

    // UrlClient gets the temp file path, or an empty string when the file could not be created.
    String targetTempFilePath = targetTempFile == null ? "" : targetTempFile.getAbsolutePath();
    webView.setWebViewClient(new UrlClient(fileDisplayName, token, context, webView, disposables, targetTempFilePath, title, progress));
  }


  /**
   * Writes with the platform default charset, which is UTF-8 on Android and matches the encoding
   * the WebView is told to use. It returns false only if opening or writing throws; a failure
   * while closing is printed, and the true result stands.
   */
  public static boolean writeFile(File file, String content) {
    OutputStreamWriter outputStreamWriter = null;
    try {
      outputStreamWriter = new OutputStreamWriter(
          new FileOutputStream(file)
      );
      outputStreamWriter.write(content);

      return true;

    } catch (IOException e) {
      Log.e("Exception", "File write failed: " + e.toString());
      return false;
    } finally {

      try {
        if (outputStreamWriter != null) {
          outputStreamWriter.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
}
