/*
 * Both outcomes carry the list of purchases, success with the server's VerifyResponse and failure
 * with the exception.
 */
package app.billing2;

import com.android.billingclient.api.Purchase;
import com.gartaza.faxlib.Api.VerifyResponse;

import java.util.List;

/**
 * The server's verification of purchases.
 */
public interface ConsumeCallback {
    void onSuccess(List<Purchase> purchases, VerifyResponse data);

    void onFailure(List<Purchase> purchases, Exception e);
}
