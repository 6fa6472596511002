/*
 * onVerified carries a yes-or-no answer; onVerificationFailed means the check itself could not
 * run.
 */
package app.billing2;

import com.android.billingclient.api.Purchase;

/**
 * Whether a purchase was made by this app's user.
 */
public interface AuthenticityCallback {
    void onVerified(Purchase purchase, boolean success);

    void onVerificationFailed(Exception e);
}
