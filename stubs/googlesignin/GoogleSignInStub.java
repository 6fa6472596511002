// Stands in for Google sign-in, a service of Google Play services that this machine does not have:
// its sign-in screen signs in the local account of this machine at once (the user name at
// localhost, no password, no network) and keeps it where play-services-auth 17.0.0 keeps the
// signed-in account, so GoogleSignIn.getLastSignedInAccount finds it; signOut forgets it. There is
// no token service either: the Drive stand-in (faxserver.DriveStub) takes the account's email as
// its token.
package googlesignin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zzp;
import com.google.android.gms.common.api.Scope;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the machine's user in at once, with no picker or network, storing an account with the
 * requested scopes as the last signed-in one.
 */
public class GoogleSignInStub extends Activity {
    /** In place of GoogleSignIn.getClient(context, options).getSignInIntent(). */
    public static Intent getSignInIntent(Context context, GoogleSignInOptions options) {
        return new Intent(context, GoogleSignInStub.class).putExtra("options", options);
    }

    /** In place of GoogleSignIn.getClient(context, options).signOut(). */
    public static void signOut(Context context) {
        zzp.zzd(context).clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInOptions options = getIntent().getParcelableExtra("options");
        String user = System.getProperty("user.name", "user");
        JSONArray scopes = new JSONArray();
        for (Scope scope : options.getScopeArray()) {
            scopes.put(scope.getScopeUri());
        }
        try {
            JSONObject account = new JSONObject()
                    .put("id", "local-" + user)
                    .put("obfuscatedIdentifier", "local-" + user)
                    .put("email", user + "@localhost")
                    .put("displayName", user)
                    .put("photoUrl", "android.resource://" + getPackageName() + "/drawable/ic_account")
                    .put("expirationTime", System.currentTimeMillis() / 1000 + 3600)
                    .put("grantedScopes", scopes);
            zzp.zzd(this).zzc(options, GoogleSignInAccount.zaa(account.toString()));
            // No data intent is returned, so callers must read the stored account.
            setResult(RESULT_OK);
        } catch (JSONException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
