// Stands in for DBFlow 4's ModelAdapter (com.raizlabs.android.dbflow, not served by any registry).
package com.raizlabs.android.dbflow.structure;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stores one model class in its table. DBFlow generates this class per model; here it reads the
 * @PrimaryKey and @Column fields by reflection. A column is named after its field; String is
 * TEXT, boolean, whole numbers and Date (milliseconds) are INTEGER, float and double are REAL.
 */
public final class ModelAdapter<T> {
    private final Class<T> table;
    private final DatabaseDefinition database;
    private final List<Field> columns = new ArrayList<>();
    private Field primaryKey;
    private boolean autoIncrement;
    private volatile DatabaseWrapper createdIn;

    public ModelAdapter(Class<T> table, DatabaseDefinition database) {
        this.table = table;
        this.database = database;
        for (Field field : table.getDeclaredFields()) {
            PrimaryKey key = field.getAnnotation(PrimaryKey.class);
            if (key != null) {
                primaryKey = field;
                autoIncrement = key.autoincrement();
            } else if (!field.isAnnotationPresent(Column.class)) {
                continue;
            }
            field.setAccessible(true);
            columns.add(field);
        }
        if (primaryKey == null) {
            throw new IllegalArgumentException(table.getName() + " has no @PrimaryKey");
        }
    }

    /**
     * Creates the table if it is missing, on the calling thread and under no lock, so that a thread
     * inside a transaction, which holds the connection this waits for, can go on. Inside a
     * transaction it is done again on the next use, as a rollback would take the table away.
     */
    public void createTableIfMissing() {
        DatabaseWrapper wrapper = database.getWritableDatabase();
        if (createdIn != wrapper) {
            // DBFlow runs every table's creation query once in its open helper's onCreate; this
            // stub issues CREATE TABLE IF NOT EXISTS the first time each model is used on a
            // connection.
            wrapper.execSQL(getCreationQuery());
            createdIn = wrapper.inTransaction() ? null : wrapper;
        }
    }

    public DatabaseWrapper getWritableDatabase() {
        return database.getWritableDatabase();
    }

    public String getCreationQuery() {
        StringBuilder query = new StringBuilder("CREATE TABLE IF NOT EXISTS `" + table.getSimpleName() + "`(");
        for (int i = 0; i < columns.size(); i++) {
            Field field = columns.get(i);
            query.append(i == 0 ? "" : ", ").append('`').append(field.getName()).append("` ").append(sqlType(field.getType()));
            if (field == primaryKey) {
                query.append(autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        return query.append(')').toString();
    }

    public boolean exists(T model, DatabaseWrapper wrapper) {
        Object key = get(primaryKey, model);
        if (key == null || (autoIncrement && ((Number) key).longValue() == 0)) {
            return false;
        }
        try (Cursor cursor = wrapper.rawQuery("SELECT 1 FROM `" + table.getSimpleName() + "` WHERE `"
                + primaryKey.getName() + "`=? LIMIT 1", new String[]{toSqlArgument(key)})) {
            return cursor.moveToFirst();
        }
    }

    /** Updates the row if it exists, else inserts it. */
    public boolean save(T model, DatabaseWrapper wrapper) {
        return (exists(model, wrapper) && update(model, wrapper)) || insert(model, wrapper) != -1;
    }

    /** Returns the new row id. */
    public long insert(T model, DatabaseWrapper wrapper) {
        List<Field> inserted = new ArrayList<>(columns);
        if (autoIncrement) {
            inserted.remove(primaryKey);
        }
        StringBuilder names = new StringBuilder();
        StringBuilder parameters = new StringBuilder();
        for (Field field : inserted) {
            names.append(names.length() == 0 ? "`" : ", `").append(field.getName()).append('`');
            parameters.append(parameters.length() == 0 ? "?" : ", ?");
        }
        SQLiteStatement statement = wrapper.compileStatement("INSERT INTO `" + table.getSimpleName() + "`(" + names
                + ") VALUES (" + parameters + ")");
        try {
            bind(statement, inserted, model);
            long id = statement.executeInsert();
            if (autoIncrement && id != -1) {
                set(primaryKey, model, primaryKey.getType() == int.class || primaryKey.getType() == Integer.class
                        ? (Object) (int) id : (Object) id);
            }
            return id;
        } finally {
            statement.close();
        }
    }

    public boolean update(T model, DatabaseWrapper wrapper) {
        StringBuilder query = new StringBuilder("UPDATE `" + table.getSimpleName() + "` SET ");
        for (int i = 0; i < columns.size(); i++) {
            query.append(i == 0 ? "`" : ", `").append(columns.get(i).getName()).append("`=?");
        }
        query.append(" WHERE `").append(primaryKey.getName()).append("`=?");
        SQLiteStatement statement = wrapper.compileStatement(query.toString());
        try {
            bind(statement, columns, model);
            statement.bindString(columns.size() + 1, toSqlArgument(get(primaryKey, model)));
            return statement.executeUpdateDelete() > 0;
        } finally {
            statement.close();
        }
    }

    public boolean delete(T model, DatabaseWrapper wrapper) {
        SQLiteStatement statement = wrapper.compileStatement("DELETE FROM `" + table.getSimpleName() + "` WHERE `"
                + primaryKey.getName() + "`=?");
        try {
            statement.bindString(1, toSqlArgument(get(primaryKey, model)));
            return statement.executeUpdateDelete() > 0;
        } finally {
            statement.close();
        }
    }

    /** Runs a SELECT on this table and loads each row into a new model. */
    public List<T> query(String query, String[] arguments, DatabaseWrapper wrapper) {
        List<T> models = new ArrayList<>();
        try (Cursor cursor = wrapper.rawQuery(query, arguments)) {
            while (cursor.moveToNext()) {
                models.add(loadFromCursor(cursor));
            }
        }
        return models;
    }

    T loadFromCursor(Cursor cursor) {
        T model;
        try {
            Constructor<T> constructor = table.getDeclaredConstructor();
            constructor.setAccessible(true);
            model = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(table.getName() + " needs a constructor without arguments", e);
        }
        for (Field field : columns) {
            int index = cursor.getColumnIndex(field.getName());
            if (index == -1 || (cursor.isNull(index) && !field.getType().isPrimitive())) {
                continue;
            }
            Class<?> type = field.getType();
            Object value;
            if (type == String.class) {
                value = cursor.getString(index);
            } else if (type == boolean.class || type == Boolean.class) {
                value = cursor.getInt(index) != 0;
            } else if (type == int.class || type == Integer.class) {
                value = cursor.getInt(index);
            } else if (type == long.class || type == Long.class) {
                value = cursor.getLong(index);
            } else if (type == double.class || type == Double.class) {
                value = cursor.getDouble(index);
            } else if (type == float.class || type == Float.class) {
                value = cursor.getFloat(index);
            } else if (type == Date.class) {
                value = new Date(cursor.getLong(index));
            } else {
                // Any other field type throws here, while DBFlow also stores enums, blobs and
                // types that have a registered TypeConverter.
                throw new IllegalStateException("Unsupported column type " + type.getName());
            }
            set(field, model, value);
        }
        return model;
    }

    private static void bind(SQLiteStatement statement, List<Field> fields, Object model) {
        for (int i = 0; i < fields.size(); i++) {
            Object value = get(fields.get(i), model);
            int index = i + 1;
            if (value == null) {
                statement.bindNull(index);
            } else if (value instanceof String) {
                statement.bindString(index, (String) value);
            } else if (value instanceof Boolean) {
                statement.bindLong(index, (Boolean) value ? 1 : 0);
            } else if (value instanceof Integer || value instanceof Long) {
                statement.bindLong(index, ((Number) value).longValue());
            } else if (value instanceof Double || value instanceof Float) {
                statement.bindDouble(index, ((Number) value).doubleValue());
            } else if (value instanceof Date) {
                statement.bindLong(index, ((Date) value).getTime());
            } else {
                throw new IllegalStateException("Unsupported column type " + value.getClass().getName());
            }
        }
    }

    /** A value as SQLite compares it with a stored column: booleans as 1/0, dates as milliseconds. */
    public static String toSqlArgument(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        return String.valueOf(value);
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    private static Object get(Field field, Object model) {
        try {
            return field.get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object model, Object value) {
        try {
            field.set(model, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
