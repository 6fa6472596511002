/*
 * Shows the web page named by the "url" intent extra in a WebView, with a toolbar up button that
 * acts as back. The page's loading progress drives a progress bar that is hidden at 100, and each
 * received page title becomes the activity title.
 */
package com.gartaza.faxlib.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import app.fax.StringIds;
import app.fax.LayoutIds2;
import app.fax.ViewIds;

public class AnnouncementActivity extends AppCompatActivity {

    WebView webView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds2.activityAnnouncement);
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();

        ab.setHomeActionContentDescription(StringIds.homeIndicator);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayUseLogoEnabled(false);

        webView = (WebView) findViewById(ViewIds.webView);
        progressBar = (ProgressBar) findViewById(ViewIds.progressBar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(ViewIds.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        // The button is hidden right after its listener is set, so it does not appear on this
        // screen.
        fab.hide();

        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.d("abc", String.format("loading: %d", newProgress));

                progressBar.setProgress(newProgress);
                // Made visible on every progress update and hidden only when progress reaches
                // exactly 100.
                progressBar.setVisibility(View.VISIBLE);

                if(newProgress == 100)
                    progressBar.setVisibility(View.GONE);
            }
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                setTitle(title);
            }
        };

        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("announcement url:" + url);
                // Each clicked link is printed to standard output and loaded in this same WebView.
                view.loadUrl(url);

                return false;
            }
        });

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");

        // Without a url extra the WebView stays blank.
        if (url != null)
        {
            webView.loadUrl(url);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            // The up button behaves like back, and the event is consumed.
            onBackPressed();

            return true;
        }



        return super.onOptionsItemSelected(item);
    }


}
