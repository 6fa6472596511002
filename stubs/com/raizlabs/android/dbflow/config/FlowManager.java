// Stands in for DBFlow 4's FlowManager (com.raizlabs.android.dbflow, not served by any registry).
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.annotation.Database;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Finds the database definitions and the model adapters, one of each per class. */
public final class FlowManager {
    private static Context context;
    private static final Map<Class<?>, DatabaseDefinition> databases = new HashMap<>();
    private static final Map<Class<?>, ModelAdapter<?>> modelAdapters = new ConcurrentHashMap<>();

    private FlowManager() {
    }

    public static void init(Context context) {
        FlowManager.context = context.getApplicationContext();
    }

    /** The context given to init, or else the running application's. */
    public static Context getContext() {
        if (context != null) {
            return context;
        }
        // When init was never called, this falls back to the running application found through
        // ActivityThread, whereas DBFlow throws an IllegalStateException.
        try {
            Context application = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (application != null) {
                return application;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application context: call FlowManager.init(Context)", e);
        }
        throw new IllegalStateException("No application context: call FlowManager.init(Context)");
    }

    public static synchronized DatabaseDefinition getDatabase(Class<?> databaseClass) {
        DatabaseDefinition database = databases.get(databaseClass);
        if (database == null) {
            if (!databaseClass.isAnnotationPresent(Database.class)) {
                throw new IllegalArgumentException(databaseClass.getName() + " is not a @Database class");
            }
            database = new DatabaseDefinition(databaseClass);
            databases.put(databaseClass, database);
        }
        return database;
    }

    public static DatabaseDefinition getDatabaseForTable(Class<?> table) {
        Table annotation = table.getAnnotation(Table.class);
        if (annotation == null) {
            throw new IllegalArgumentException(table.getName() + " is not a @Table class");
        }
        return getDatabase(annotation.database());
    }

    @SuppressWarnings("unchecked")
    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        // the lock is held only to make the adapter, and the table is created after it is let go:
        // a thread inside a transaction must not wait for one that waits for the transaction's connection
        ModelAdapter<T> adapter = (ModelAdapter<T>) modelAdapters.get(table);
        adapter = adapter != null ? adapter : createModelAdapter(table);
        // The table check runs on every lookup here, where DBFlow creates all tables once, when
        // the database file is created.
        adapter.createTableIfMissing();
        return adapter;
    }

    @SuppressWarnings("unchecked")
    private static synchronized <T> ModelAdapter<T> createModelAdapter(Class<T> table) {
        ModelAdapter<T> adapter = (ModelAdapter<T>) modelAdapters.get(table);
        if (adapter == null) {
            adapter = new ModelAdapter<>(table, getDatabaseForTable(table));
            modelAdapters.put(table, adapter);
        }
        return adapter;
    }
}
