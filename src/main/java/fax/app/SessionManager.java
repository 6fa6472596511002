package fax.app;

import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;

import model.Account;

/**
 * The signed-in account: the one Account row of the database.
 */
public class SessionManager {

    /** The stored account, or null before one is set. */
    public static Account getAccount() {
        return new Select().from(Account.class).querySingle();
    }

    /** Stores the account in place of the one stored before. */
    public static void setAccount(final Account account) {
        ApiManager.database.executeTransaction(new ITransaction() {
            @Override
            public void execute(DatabaseWrapper wrapper) {
                for (Account old : new Select().from(Account.class).queryList()) {
                    old.delete(wrapper);
                }
                account.save(wrapper);
            }
        });
    }
}
