package fax.app;

import model.Account;

/**
 * SessionManager.getAccount under the name the job details use.
 */
public class AccountStore {
    public static Account getAccount() {
        return SessionManager.getAccount();
    }
}
