package com.gartaza.faxlib.googledrivebackup;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Joined from the settings screen; the screen itself is the sign-in and backup issue's. Until it
 * is written this closes at once, answering RESULT_CANCELED.
 */
public class BackupSettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
