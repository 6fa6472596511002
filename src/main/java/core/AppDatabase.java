package core;

import com.raizlabs.android.dbflow.annotation.Database;

/**
 * The app's one database (file AppDatabase.db); every stored model names it in its @Table.
 */
@Database(version = 1)
public final class AppDatabase {
}
