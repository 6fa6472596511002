/*
 * Reads and replaces the single stored Account through DBFlow, keeping at most one row. Writes go
 * through ApiManager.database transactions. updateQuota and setSession load the current row,
 * change one field and save it back, so both do nothing until an account has been set. refresh
 * fetches the quota from the service and stores it through updateQuota, and the remaining methods
 * are other names for these.
 */
package fax.app;

import android.content.Context;

import com.gartaza.faxlib.Api.ApiClient;
import com.gartaza.faxlib.Api.Quota;
import com.gartaza.faxlib.Api.UserInfo;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;

import io.reactivex.functions.Consumer;
import model.Account;

/**
 * The signed-in account: the one Account row of the database.
 */
public class SessionManager {

    /** The stored account, or null before one is set. */
    public static Account getAccount() {
        // querySingle gives the first row, or null when the table is empty.
        return new Select().from(Account.class).querySingle();
    }

    /** Stores the account in place of the one stored before. */
    public static void setAccount(final Account account) {
        ApiManager.database.executeTransaction(new ITransaction() {
            @Override
            public void execute(DatabaseWrapper wrapper) {
                // Every earlier row is deleted in the same transaction as the save, so the table
                // holds one account and getAccount can't pick a stale one.
                for (Account old : new Select().from(Account.class).queryList()) {
                    old.delete(wrapper);
                }
                account.save(wrapper);
            }
        });
    }

    /** Stores the account the service answered with in place of the one stored before. */
    public static void setAccount(UserInfo account) {
        // Converted here, then stored by the method above.
        setAccount(Account.fromUserInfo(account));
    }

    /** Puts the quota on the stored account; nothing happens without one. */
    public static void updateQuota(Quota quota) {
        final Account account = getAccount();
        if (account == null) {
            return;
        }
        // The change is made on the loaded object and the whole row is saved, so its other fields
        // are written back as they were read.
        account.setQuota(quota);
        ApiManager.database.executeTransaction(new ITransaction() {
            @Override
            public void execute(DatabaseWrapper wrapper) {
                account.save(wrapper);
            }
        });
    }

    /** The session token the service gave with a new account becomes the stored account's. */
    public static void setSession(Context context, String session) {
        final Account account = getAccount();
        if (account == null) {
            return;
        }
        // The same read, change and save as in updateQuota.
        account.setToken(session);
        ApiManager.database.executeTransaction(new ITransaction() {
            @Override
            public void execute(DatabaseWrapper wrapper) {
                account.save(wrapper);
            }
        });
    }

    /** Fetches the account's quota from the service in the background and stores it. */
    public static void refresh() {
        Account account = getAccount();
        if (account == null) {
            return;
        }
        // FlowManager's context is used because the method takes none; the account is identified
        // to the service by its user id, not its token.
        ApiClient.fetchQuota(FlowManager.getContext(), account.getUserId()).subscribe(new Consumer<Quota>() {
            @Override
            public void accept(Quota quota) {
                // Runs when the answer arrives; updateQuota reads the account again, so a row
                // replaced in the meantime gets the quota.
                updateQuota(quota);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) {
                // the stored quota stays as it was
            }
        });
    }

    /**
     * Same as getAccount, as are getCurrentAccount and getCurrentUser below.
     */
    public static Account getSession() {
        return getAccount();
    }

    public static Account getCurrentAccount() {
        return getAccount();
    }

    public static Account getCurrentUser() {
        return getAccount();
    }

    /**
     * Same as setAccount(UserInfo), as is setCurrentUser; setQuota is updateQuota.
     */
    public static void setCurrentAccount(UserInfo account) {
        setAccount(account);
    }

    public static void setCurrentUser(UserInfo account) {
        setAccount(account);
    }

    public static void setQuota(Quota quota) {
        updateQuota(quota);
    }
}
