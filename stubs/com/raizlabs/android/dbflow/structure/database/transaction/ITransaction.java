// Stands in for DBFlow 4's ITransaction (com.raizlabs.android.dbflow, not served by any registry).
package com.raizlabs.android.dbflow.structure.database.transaction;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/** A unit of database work. */
public interface ITransaction {
    void execute(DatabaseWrapper databaseWrapper);
}
