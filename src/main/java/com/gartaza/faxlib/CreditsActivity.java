package com.gartaza.faxlib;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import fax.app.ApiManager;
import resources.LayoutIds;
import app.fax.ResourceIds;
import resources.ViewIds;

public class CreditsActivity extends AppCompatActivity {
    TextView creditsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityCredits);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);

        creditsView = findViewById(ViewIds.creditsText);

        String dateText = ApiManager.getInstance().getString(ResourceIds.creditsArgument);
        String creditsText = ApiManager.getInstance().getFormattedString(ResourceIds.creditsFormat, dateText);
        creditsView.setText(creditsText);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
