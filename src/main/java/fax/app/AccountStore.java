/*
 * Returns the session's current account straight from SessionManager; nothing is cached here.
 */
package fax.app;

import model.Account;

/**
 * SessionManager under the name FaxJobDetailAdapter uses.
 */
public class AccountStore {

    public static Account getAccount() {
        return SessionManager.getAccount();
    }
}
