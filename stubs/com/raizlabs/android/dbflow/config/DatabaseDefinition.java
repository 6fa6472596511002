// Stands in for DBFlow 4's DatabaseDefinition (com.raizlabs.android.dbflow, not served by any registry).
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.annotation.Database;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

/** One SQLite file, named after its @Database class, with a table per model adapter (ModelAdapter.createTableIfMissing). */
public final class DatabaseDefinition {
    private final Class<?> databaseClass;
    private Context openedWith;
    private DatabaseWrapper wrapper;

    DatabaseDefinition(Class<?> databaseClass) {
        this.databaseClass = databaseClass;
    }

    /** Opens the file on first use, and again when the application context has changed. */
    public synchronized DatabaseWrapper getWritableDatabase() {
        Context context = FlowManager.getContext();
        if (wrapper == null || openedWith != context) {
            int version = databaseClass.getAnnotation(Database.class).version();
            SQLiteOpenHelper helper = new SQLiteOpenHelper(context, databaseClass.getSimpleName() + ".db", null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // each model adapter creates its table on first use
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // only version 1 exists
                }
            };
            openedWith = context;
            wrapper = new DatabaseWrapper(helper.getWritableDatabase());
        }
        return wrapper;
    }

    /** Runs the work in one SQLite transaction on the calling thread. */
    public void executeTransaction(ITransaction transaction) {
        DatabaseWrapper database = getWritableDatabase();
        database.beginTransaction();
        try {
            transaction.execute(database);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** executeTransaction under the names the app's callers use (ApiManager.transactions, dbExecutor, apiClient, executor). */
    public void execute(ITransaction transaction) {
        executeTransaction(transaction);
    }

    public void submit(ITransaction transaction) {
        executeTransaction(transaction);
    }

    public void request(ITransaction transaction) {
        executeTransaction(transaction);
    }

    public Transaction.Builder beginTransactionAsync(ITransaction transaction) {
        return new Transaction.Builder(transaction, this);
    }
}
