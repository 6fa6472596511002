// Stands in for DBFlow 4's DatabaseWrapper (com.raizlabs.android.dbflow, not served by any registry).
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** The open SQLite database that transactions and models work on. */
public final class DatabaseWrapper {
    private final SQLiteDatabase database;

    public DatabaseWrapper(SQLiteDatabase database) {
        this.database = database;
    }

    public void execSQL(String query) {
        database.execSQL(query);
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public boolean inTransaction() {
        return database.inTransaction();
    }

    /**
     * Returns Android's Cursor here, and compileStatement below returns SQLiteStatement; in DBFlow
     * 4 DatabaseWrapper is an interface returning FlowCursor and DatabaseStatement.
     */
    public Cursor rawQuery(String query, String[] selectionArgs) {
        return database.rawQuery(query, selectionArgs);
    }

    public SQLiteStatement compileStatement(String rawQuery) {
        return database.compileStatement(rawQuery);
    }
}
