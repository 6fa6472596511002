/*
 * Sets up the store configuration and sends purchases to the server to be checked. setupBilling
 * runs the store config's onCreate before passing it the loaded entries, the order the controller
 * requires. verifyPurchases packs each purchase's original JSON and signature into one
 * VerifyRequest with the user's id and session token. It then runs a VerifyTask and turns the
 * response into onSuccess or onFailure on the ConsumeCallback.
 */
package app.billing2;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;
import com.gartaza.faxlib.Api.ApiCallback;
import com.gartaza.faxlib.Api.ApiResponse;
import com.gartaza.faxlib.Api.ApiSession;
import com.gartaza.faxlib.Api.PurchaseItem;
import com.gartaza.faxlib.Api.VerifyRequest;
import com.gartaza.faxlib.Api.VerifyResponse;
import com.gartaza.faxlib.Api.VerifyTask;
import com.gartaza.faxlib.InAppActivity;

import java.util.List;

import model.Account;
import app.store.IdentifiedItem;
import app.store.StoreProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PurchaseVerifier {
    static final Logger LOG = LoggerFactory.getLogger(InAppActivity.class);

    public static void setupBilling(final AppCompatActivity activity, String publicKey, List<IdentifiedItem> purchases) {
        StoreProvider.getInstance().getStore().getConfig().onCreate(activity);
        StoreProvider.getInstance().getStore().getConfig().onPurchasesLoaded(purchases);
    }

    public static void verifyPurchases(final Context activity, final ApiSession apiSession, Account user, final List<Purchase> itemList, final ConsumeCallback callback) {
        // A missing user or an empty list fails at once through the callback, and no request is
        // sent.
        if (user == null) {
            callback.onFailure(itemList, new Exception("Not user data found!"));
            return;
        }
        if (itemList.size() == 0) {
            callback.onFailure(itemList, new Exception("No purchase found!"));
            return;
        }
        VerifyRequest verifyRequest = new VerifyRequest(user.getUserId(), user.getSessionToken());

        for (Purchase p : itemList) {
            // Each purchase is sent as type "inapp" with its original JSON and signature, all in
            // the same request.
            PurchaseItem item = new PurchaseItem("inapp", p.getOriginalJson(), p.getSignature());
            verifyRequest.items.add(item);
        }

        VerifyTask task = new VerifyTask(activity, apiSession);
        task.setCallback(new ApiCallback<VerifyResponse>() {
            @Override
            public void onResult(ApiResponse<VerifyResponse> apiResponse) {
                LOG.debug("VerifyPurchaseTask task result");
                if (apiResponse.isSuccess()) {
                    // Both branches pass back the list that was sent, so the caller knows which
                    // purchases the result covers.
                    callback.onSuccess(itemList, apiResponse.getData());
                } else {
                    callback.onFailure(itemList, apiResponse.getError());
                }
            }
        });
        task.execute(verifyRequest);
    }
}
