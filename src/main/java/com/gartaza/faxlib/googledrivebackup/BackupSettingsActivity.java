package com.gartaza.faxlib.googledrivebackup;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gartaza.fax886.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

import app.list.DriveHelper;
import app.list.FileEntry;
import app.list.FileMeta;
import fax.app.SessionManager;
import model.Account;

/**
 * Backup to Google Drive, opened from the settings row (extra server_client_id). Signs in first
 * when no Google account is signed in, then shows the account and how many backups its Drive
 * holds; "Back up now" backs up the fax account, "Restore" opens the backups in
 * RestoreItemListActivity (extra "data").
 */
public class BackupSettingsActivity extends AppCompatActivity {
    static final int SIGN_IN_REQUEST = 1;
    static final int RESTORE_REQUEST = 2;

    DriveHelper driveService;
    ArrayList<FileEntry> backups = new ArrayList<>();
    TextView statusView;
    Button backupButton;
    Button restoreButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_settings);
        statusView = findViewById(R.id.backup_status);
        backupButton = findViewById(R.id.backup_now_button);
        restoreButton = findViewById(R.id.restore_button);
        backupButton.setOnClickListener(v -> backUp());
        restoreButton.setOnClickListener(v -> startActivityForResult(new Intent(this, RestoreItemListActivity.class)
                .putParcelableArrayListExtra("data", backups), RESTORE_REQUEST));
        setResult(RESULT_OK);
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            open(account);
            return;
        }
        Intent intent = new Intent(this, SignInActivity.class);
        intent.putExtra("login_mode", true);
        intent.putExtra("server_client_id", getIntent().getStringExtra("server_client_id"));
        intent.putExtra("auto_close_after_login", true);
        startActivityForResult(intent, SIGN_IN_REQUEST);
    }

    void open(GoogleSignInAccount account) {
        ((TextView) findViewById(R.id.backup_account)).setText(account.getEmail());
        driveService = DriveHelper.forAccount(this, account);
        refresh();
    }

    void refresh() {
        statusView.setText(R.string.backup_loading);
        backupButton.setEnabled(false);
        restoreButton.setEnabled(false);
        Tasks.call(driveService.executor, driveService::listBackups).addOnCompleteListener(this, task -> {
            backupButton.setEnabled(true);
            if (!task.isSuccessful()) {
                statusView.setText(R.string.backup_failed);
                return;
            }
            backups = task.getResult();
            statusView.setText(getString(R.string.backup_count, backups.size()));
            restoreButton.setEnabled(!backups.isEmpty());
        });
    }

    void backUp() {
        Account account = SessionManager.getAccount();
        FileMeta meta = new FileMeta();
        meta.title = getString(R.string.backup_title, account.getAccountNo());
        meta.phoneNumber = Build.MODEL;
        meta.detail = getString(R.string.backup_credits);
        meta.subDetail = account.getCredits();
        meta.timestamp = System.currentTimeMillis();
        statusView.setText(R.string.backup_running);
        backupButton.setEnabled(false);
        Tasks.call(driveService.executor, () -> {
            driveService.backup(account, meta);
            return null;
        }).addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                refresh();
            } else {
                statusView.setText(R.string.backup_failed);
                backupButton.setEnabled(true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESTORE_REQUEST) {
            refresh();
            return;
        }
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account == null) {
            finish();
        } else {
            open(account);
        }
    }
}
