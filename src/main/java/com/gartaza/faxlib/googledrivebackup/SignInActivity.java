package com.gartaza.faxlib.googledrivebackup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gartaza.fax886.R;
import com.gartaza.faxlib.Api.LoginInfo;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.services.drive.DriveScopes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import googlesignin.GoogleSignInStub;

/**
 * Google sign-in and sign-out. Extras: login_mode (sign in at once when no account is signed in),
 * server_client_id (the fax server's web client id, asked for an id token), auto_close_after_login
 * (close once signed in), signout_mode (sign out and close). The signed-in account goes to the
 * prefs pref_account_type, pref_email, pref_display_name and pref_photo_url; the answer is RESULT_OK
 * with the LoginInfo under "login" (null after a sign-out).
 */
public class SignInActivity extends AppCompatActivity {
    public static final Logger LOGGER = LoggerFactory.getLogger(SignInActivity.class);
    static final int GOOGLE_SIGN_IN_REQUEST = 9001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        findViewById(R.id.sign_in_button).setOnClickListener(v -> signIn());
        findViewById(R.id.sign_out_button).setOnClickListener(v -> signOut());
        if (getIntent().getBooleanExtra("signout_mode", false)) {
            signOut();
            return;
        }
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        show(account);
        if (account == null && getIntent().getBooleanExtra("login_mode", false)) {
            signIn();
        }
    }

    void show(GoogleSignInAccount account) {
        ((TextView) findViewById(R.id.sign_in_name)).setText(account == null ? getString(R.string.sign_in_none) : account.getDisplayName());
        ((TextView) findViewById(R.id.sign_in_email)).setText(account == null ? "" : account.getEmail());
        findViewById(R.id.sign_in_button).setVisibility(account == null ? View.VISIBLE : View.GONE);
        findViewById(R.id.sign_out_button).setVisibility(account == null ? View.GONE : View.VISIBLE);
    }

    void signIn() {
        GoogleSignInOptions.Builder options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().requestScopes(new Scope(DriveScopes.DRIVE_APPDATA));
        String serverClientId = getIntent().getStringExtra("server_client_id");
        if (serverClientId != null && !serverClientId.isEmpty()) {
            options.requestIdToken(serverClientId);
        }
        startActivityForResult(GoogleSignInStub.getSignInIntent(this, options.build()), GOOGLE_SIGN_IN_REQUEST);
    }

    void signOut() {
        GoogleSignInStub.signOut(this);
        PreferenceManager.getDefaultSharedPreferences(this).edit().remove("pref_account_type").remove("pref_email")
                .remove("pref_display_name").remove("pref_photo_url").apply();
        LOGGER.debug("signed out");
        setResult(RESULT_OK, new Intent().putExtra("login", (Parcelable) null));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (requestCode != GOOGLE_SIGN_IN_REQUEST || resultCode != RESULT_OK || account == null) {
            finish();
            return;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("pref_account_type", "google");
        editor.putString("pref_email", account.getEmail());
        editor.putString("pref_display_name", account.getDisplayName());
        editor.putString("pref_photo_url", account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString());
        editor.apply();
        LOGGER.debug("signed in: " + account.getEmail());
        setResult(RESULT_OK, new Intent().putExtra("login", new LoginInfo()));
        show(account);
        if (getIntent().getBooleanExtra("auto_close_after_login", false)) {
            finish();
        }
    }
}
