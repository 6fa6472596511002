/*
 * Shows a web page in a WebView under a toolbar titled from the "title" extra. Content is inline
 * HTML from the "html" extra when present, otherwise the URL in "link". JavaScript is on unless
 * the "JavaScriptEnabled" extra turns it off. createIntent builds a launching intent with link,
 * title and the JavaScript flag. The home button closes the screen with RESULT_CANCELED.
 */
package com.gartaza.faxlib.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.fax.LayoutIds2;
import app.fax.ViewIds;

public class SimpleWebViewActivity extends AppCompatActivity {

    WebView webView;
	String link;
    String title;

    /**
     * Always writes "JavaScriptEnabled", so intents built here always decide JavaScript explicitly
     * instead of using the default.
     */
    public static Intent createIntent(Context context, String link, String title, boolean javaScriptEnabled) {
        Intent intent = new Intent(context, SimpleWebViewActivity.class);
        intent.putExtra("link", link);
        intent.putExtra("title", title);
        intent.putExtra("JavaScriptEnabled", javaScriptEnabled);
        return intent;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_simple_web_view);

		Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
		setSupportActionBar(toolbar);
		
		 getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		 getSupportActionBar().setDisplayShowHomeEnabled(true);

		 webView = findViewById(ViewIds.web_view);

         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
             webView.getSettings().setSafeBrowsingEnabled(false);
         }

         webView.getSettings().setJavaScriptEnabled(true);

		 Intent intent = getIntent();

		 link = intent.getStringExtra("link");
         title = intent.getStringExtra("title");

         if(intent.hasExtra("JavaScriptEnabled")) {
             // Runs only when the extra exists, so the default of true here is never used; without
             // the extra, the earlier setting stays on.
             boolean jsEnabled = intent.getBooleanExtra("JavaScriptEnabled", true);
             webView.getSettings().setJavaScriptEnabled(jsEnabled);
         }

         setTitle(title);

         // Inline HTML takes precedence over the link, and with neither extra the view stays
         // empty.
         if(intent.hasExtra("html")) {
             String html = intent.getStringExtra("html");
             webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
         }
         else if(link != null) {
             webView.loadUrl(link);
         }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass's return value is discarded, and the method always returns true, so every
		// menu item counts as handled here.
		super.onOptionsItemSelected(item);
		
	    Intent intent = new Intent();
	   	    
	    switch(item.getItemId()) {
	    case android.R.id.home:
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
            break;
	    }
		
		return true;
	}

}
