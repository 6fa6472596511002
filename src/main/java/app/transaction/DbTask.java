/*
 * Lets subclasses write database work against DbSession: when DBFlow runs the transaction, execute
 * wraps the given DatabaseWrapper in a new DbSession and calls run with it.
 */
package app.transaction;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;

import app.database.DbSession;

/**
 * FavoritesFragment's unit of database work: a DBFlow transaction written as run(DbSession).
 */
public abstract class DbTask implements ITransaction {
    public abstract void run(DbSession session);

    @Override
    public void execute(DatabaseWrapper wrapper) {
        run(new DbSession(wrapper));
    }
}
