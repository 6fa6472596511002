/*
 * Holds the data of one full load: the price document, the account record list, the quota, the
 * messages, the user settings and the fax options, all set by the constructor. Only settings and
 * quota can be replaced as a whole; setAccount and setSession edit the UserSettings object in
 * place, so anyone holding that same settings object sees the change.
 */
package app.fax;

import com.gartaza.faxlib.Api.FaxOptions;
import com.gartaza.faxlib.Api.FaxNumbersResponse;
import com.gartaza.faxlib.Api.Quota;
import com.gartaza.faxlib.Api.RecordList;
import com.gartaza.faxlib.Api.UserInfo;
import com.gartaza.faxlib.Api.UserSettings;

import model.FaxMessage;

import java.util.List;

public class FullLoadData {
	FaxNumbersResponse document;
	RecordList account;
	Quota quota;
	List<FaxMessage> messages;
	UserSettings settings;
	FaxOptions options;

	/**
	 * The parameter order differs from the field order: document is the fifth argument and options
	 * the sixth. Passing them in field order would swap values silently.
	 */
	public FullLoadData(RecordList account,
			Quota quota,
			List<FaxMessage> messages,
			UserSettings settings,
			FaxNumbersResponse document,
			FaxOptions options
	){
		this.account = account;
		this.quota = quota;
		this.messages = messages;
		this.settings = settings;
		this.document = document;
		this.options = options;
	}

	public RecordList getAccount() {
		return account;
	}

	public FaxNumbersResponse getDocument() {
		return document;
	}
	public UserSettings getSettings() {
		return settings;
	}

	public Quota getQuota() {
		return quota;
	}

	public void setSettings(UserSettings settings) {
		this.settings = settings;
	}

	public void setQuota(Quota quota) {
		this.quota = quota;
	}

	public UserSettings getUserSettings() {
		return getSettings();
	}

	public FaxOptions getOptions() {
		return options;
	}

	/** The account the service answered with (e.g. after deleting the old one) replaces the settings' one. */
	public void setAccount(UserInfo account) {
		if (settings == null) {
			// With no settings yet, a new UserSettings is made so the account has somewhere to go.
			settings = new UserSettings();
		}
		settings.userInfo = account;
	}

	/** The new session token goes with the settings' account. */
	public void setSession(String session) {
		// Without settings or an account the token is dropped without notice, so setAccount has to
		// come first when both are set.
		if (settings != null && settings.userInfo != null) {
			settings.userInfo.token = session;
		}
	}
}
