/*
 * Screen for redeeming a code against the signed-in account. onCreateView binds the views,
 * captures the session account and, if there is one, fetches account status, whose redeem settings
 * decide whether the code field and button or a server message is shown. A successful redeem
 * replaces the account in the session and in storage. After the user taps the alert's button, the
 * status is fetched again to refresh the screen. Both server calls run as tasks whose callbacks
 * drive the UI.
 */
package app.fax;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gartaza.faxlib.Api.AccountStatus;
import com.gartaza.faxlib.Api.AccountStatusTask;
import com.gartaza.faxlib.Api.ApiCallback;
import com.gartaza.faxlib.Api.ApiResponse;
import com.gartaza.faxlib.Api.FaxNumbersRequest;
import com.gartaza.faxlib.Api.RedeemCodeParams;
import com.gartaza.faxlib.Api.RedeemCodeResult;
import com.gartaza.faxlib.Api.RedeemCodeTask;
import com.gartaza.faxlib.Api.RedeemSettings;

import fax.app.AccountStorage;
import fax.app.ApiManager;
import fax.app.DialogHelper;
import fax.app.SessionManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import model.Account;

public class RedeemCodeFragment extends androidx.fragment.app.Fragment {
	static final Logger LOG = LoggerFactory.getLogger(RedeemCodeFragment.class);
	AccountStatus accountStatus;

	private void bindViews(View fragmentView) {
		codeInput = fragmentView.findViewById(ViewIds.redeemCodeInput);
		redeemButton = fragmentView.findViewById(ViewIds.redeemButton);
		messageView = fragmentView.findViewById(ViewIds.redeemMessage);
    // The listener is attached even when onCreateView later finds no account, so the click handler
    // checks the session itself.
    redeemButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = codeInput.getText().toString();
				// Codes shorter than 8 characters, including an empty one, are rejected locally; a
				// 7-character code never reaches the server.
				if (code.isEmpty() || code.length() < 8) {
				  LOG.info("invalid_redeem_code");
					DialogHelper.showMessageRes(activity, ResourceIds.invalidRedeemCode);
					return;
				}
				// The account is read from the session again at click time, not taken from the one
				// captured in onCreateView.
				Account account = SessionManager.getCurrentAccount();
				if (account == null) {
				  LOG.info("efaxuser is null");
					DialogHelper.showMessageRes(activity, ResourceIds.noAccountMessage);
					return;
				}
				RedeemCodeParams param = new RedeemCodeParams();
				param.userId = account.getUserId();
				param.code = code;
				param.remark = "";
				param.extra = "";
        FaxNumbersRequest request = new FaxNumbersRequest(activity, ApiManager.getInstance().getString(ResourceIds.loadingMessage));
        RedeemCodeTask task = new RedeemCodeTask(activity, request);
				task.setCallback(new ApiCallback <RedeemCodeResult>() {
					@Override
					public void onResult(ApiResponse <RedeemCodeResult> response) {
						if (response.isSuccessful()) {
							RedeemCodeResult result = response.getResult();
							// Both the session and the stored copy are replaced with the account
							// the server returned.
							SessionManager.setCurrentAccount(result.account);
							AccountStorage.saveAccount(activity, result.account);
              DialogHelper.showAlertWithListener(activity, "", ApiManager.getInstance().getString(ResourceIds.redeemSucceeded), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // Status is fetched again only when the user taps the alert's button, so the
                  // controls update after the dialog.
                  fetchAccountStatus();
                }
              });
						} else {
						  // On failure the mapped message is logged and shown, and the redeem
						  // controls keep their current state.
						  String message = ExceptionMessages.getErrorMessage(response.getError());
              LOG.info(message);
              DialogHelper.showMessage(activity, message);
						}
					}
				});
				task.execute(param);
			}
		});
	}

	/**
	 * Uses the account captured in onCreateView, not the current session. user must be non-null, which onCreateView
	 * checks before its own call.
	 */
	void fetchAccountStatus() {
    FaxNumbersRequest request = new FaxNumbersRequest(activity, ResourceIds.loadingMessage);
    AccountStatusTask task = new AccountStatusTask(activity, request);
		task.setCallback(new ApiCallback <AccountStatus>() {
			@Override
			public void onResult(ApiResponse <AccountStatus> response) {
				if (response.isSuccessful()) {
					AccountStatus status = response.getResult();
				  updateRedeemState(status);
				} else {
					// A failed status call only logs, so the controls keep their previous
					// visibility.
					if (response.getError() != null) {
            LOG.info(response.getError().getMessage());
					}
				}
			}
		});
		task.execute(user.getUserId());
	}

	void updateRedeemState(AccountStatus status) {
		accountStatus = status;
		// Assumes status.options.redeem is non-null. INVISIBLE rather than GONE keeps the hidden
		// views' space in the layout.
		RedeemSettings redeemSettings = status.options.redeem;
		if (redeemSettings.enabled) {
			messageView.setVisibility(View.INVISIBLE);
			codeInput.setVisibility(View.VISIBLE);
			redeemButton.setVisibility(View.VISIBLE);
		} else {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(redeemSettings.message);
			codeInput.setVisibility(View.INVISIBLE);
			redeemButton.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * These are set in onCreateView and bindViews; the click handler and task callbacks read them
	 * later.
	 */
	Activity activity;
	EditText codeInput;
	Button redeemButton;
	TextView messageView;
	Account user;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();

		View fragmentView = inflater.inflate(LayoutIds2.redeemCodeFragment, container, false);
		// Views are bound before the account check, so the returned layout is complete even
		// without an account.
		bindViews(fragmentView);

		user = SessionManager.getCurrentAccount();
		if (user == null) {
			DialogHelper.showMessageRes(activity, ResourceIds.noAccountMessage);
			// Without an account no status is fetched, so the redeem controls stay as the layout
			// defines them.
			return fragmentView;
		}
		fetchAccountStatus();
		return fragmentView;
	}
}
