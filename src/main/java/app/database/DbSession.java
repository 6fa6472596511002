/*
 * Holds one DBFlow DatabaseWrapper, fixed at construction and handed out as a public final field.
 */
package app.database;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * The open database a DbTask works on: DBFlow's DatabaseWrapper under FavoritesFragment's name.
 */
public class DbSession {
    public final DatabaseWrapper wrapper;

    public DbSession(DatabaseWrapper wrapper) {
        this.wrapper = wrapper;
    }
}
