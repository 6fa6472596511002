/*
 * Shows one FaxMessage taken from the "message" intent extra: its formatted date, its subject, and
 * its HTML body in a WebView with JavaScript off. The menu ends the screen: home returns
 * RESULT_CANCELED, and delete returns RESULT_OK with the message id under "delete_message_id" for
 * the caller to remove.
 */
package com.gartaza.faxlib.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import fax.app.DateFormatter;

import app.fax.LayoutIds2;
import app.fax.MenuRes;
import core.ViewIds;

import model.FaxMessage;

public class ActivityMessageDetails extends AppCompatActivity {

    TextView dateText, subjectText;
    WebView bodyWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds2.messageDetailsLayout);

        Toolbar toolbar = (Toolbar)findViewById(ViewIds.toolbarId);

        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);

        dateText = (TextView)findViewById(ViewIds.dateTextId);
        subjectText = (TextView)findViewById(ViewIds.subjectTextId);
        bodyWebView = (WebView)findViewById(ViewIds.bodyWebViewId);



        Intent intent = getIntent();
        // The extra must be present, as the next lines read fields of message without a null
        // check.
        message = (FaxMessage) intent.getParcelableExtra("message");

        String dateString = DateFormatter.format(this, message.date);
        dateText.setText(dateString);

        String bodyText = message.bodyHtml;
        subjectText.setText(message.subject);

        WebSettings webSettings = bodyWebView.getSettings();
        webSettings.setJavaScriptEnabled(false);
        // The HTML body is loaded with empty base and history URLs.
        bodyWebView.loadDataWithBaseURL("", bodyText, "text/html", "UTF-8", "");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(MenuRes.messageMenu, menu);
        return true;
    }

    /**
     * Set in onCreate and read when delete is chosen, to return the id.
     */
    FaxMessage message;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        Intent resultIntent = new Intent();

        int itemId = item.getItemId();
        if(itemId == android.R.id.home) {
            setResult(RESULT_CANCELED, resultIntent);
            finish();
        } else if(itemId == ViewIds.deleteMenuItemId){

            resultIntent.putExtra(
                    "delete_message_id",
                    message.id);

            setResult(RESULT_OK, resultIntent);
            finish();
        }

        // Returns true for every item, including ones not matched above.
        return true;
    }

}
