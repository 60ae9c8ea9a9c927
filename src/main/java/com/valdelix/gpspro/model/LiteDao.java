/*
 * init must run before save or getAll, because both go through sHelper. Every call first runs
 * open, which issues CREATE TABLE IF NOT EXISTS from the class's current fields. An existing table
 * is never altered, so a field added later gets no column. save remembers each inserted bean in
 * sRows, so saving the same object again updates its row. Beans returned by getAll are never put
 * in sRows, so saving one of them inserts a new row. The map is weak, so entries go away once a
 * bean is garbage collected.
 */
package com.valdelix.gpspro.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Small object store in SQLite: one table per bean class, one column per non-static field
 * (int, long, float, double, boolean, String).
 */
public class LiteDao {

    /**
     * Null until init runs; a save or getAll before then throws NullPointerException.
     */
    private static SQLiteOpenHelper sHelper;
    /** the row of each object saved, so that saving it again updates that row */
    private static final Map<Object, Long> sRows = new WeakHashMap<>();

    /**
     * @param debug true keeps the database in the app's private storage under a debug name
     */
    public static void init(Context context, boolean debug) {
        // The helper uses version 1 and does nothing on create or upgrade. Tables are made on
        // demand by open, not when the database file is created.
        sHelper = new SQLiteOpenHelper(context.getApplicationContext(), debug ? "lite_debug.db" : "lite.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Uses getDeclaredFields, so only fields of the class itself are stored, not inherited ones.
     * Synthetic fields, such as an inner class's outer reference, are skipped. setAccessible lets
     * private fields be read and written.
     */
    private static List<Field> fields(Class<?> cls) {
        List<Field> list = new ArrayList<>();
        for (Field f : cls.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) continue;
            f.setAccessible(true);
            list.add(f);
        }
        return list;
    }

    /**
     * The table is named by the simple class name, so two classes with the same simple name in
     * different packages share one table.
     */
    private static String table(Class<?> cls) {
        return cls.getSimpleName();
    }

    /**
     * Anything other than String, float or double becomes INTEGER, including long, int and
     * boolean.
     */
    private static String columnType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) return "REAL";
        return "INTEGER";
    }

    private static SQLiteDatabase open(Class<?> cls) {
        SQLiteDatabase db = sHelper.getWritableDatabase();
        // Example: a class with fields double lat and String name gives "CREATE TABLE IF NOT
        // EXISTS Track (_id INTEGER PRIMARY KEY AUTOINCREMENT, lat REAL, name TEXT)".
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table(cls) + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : fields(cls)) sql.append(", ").append(f.getName()).append(' ').append(columnType(f.getType()));
        db.execSQL(sql.append(')').toString());
        return db;
    }

    public static synchronized long save(Object bean) {
        try {
            SQLiteDatabase db = open(bean.getClass());
            ContentValues values = new ContentValues();
            for (Field f : fields(bean.getClass())) {
                Object v = f.get(bean);
                // Values are stored as follows: null becomes NULL, booleans become 1 or 0, float
                // or double become a double, other numbers become a long, and anything else is
                // stored as its toString text.
                if (v == null) values.putNull(f.getName());
                else if (v instanceof Boolean) values.put(f.getName(), (Boolean) v ? 1 : 0);
                else if (v instanceof Number && columnType(f.getType()).equals("REAL")) values.put(f.getName(), ((Number) v).doubleValue());
                else if (v instanceof Number) values.put(f.getName(), ((Number) v).longValue());
                else values.put(f.getName(), v.toString());
            }
            Long row = sRows.get(bean);
            // The update counts only if it changed a row. If the remembered row is gone, update
            // returns 0 and the code falls through to insert a new row.
            if (row != null && db.update(table(bean.getClass()), values, "_id = ?", new String[]{String.valueOf(row)}) > 0) {
                return row;
            }
            // SQLiteDatabase.insert returns -1 on failure; that -1 is remembered too, so the next
            // save tries the insert again.
            row = db.insert(table(bean.getClass()), null, values);
            sRows.put(bean, row);
            return row;
        } catch (IllegalAccessException e) {
            // Same -1 as a failed insert, so callers cannot tell the two apart.
            return -1;
        }
    }

    public static synchronized <T> List<T> getAll(Class<T> cls) {
        List<T> list = new ArrayList<>();
        SQLiteDatabase db = open(cls);
        // Ordered by _id, so beans come back in insertion order.
        try (Cursor c = db.query(table(cls), null, null, null, null, null, "_id")) {
            while (c.moveToNext()) {
                // Requires a no-argument constructor that reflection can reach. Otherwise the
                // exception is wrapped at the catch below.
                T bean = cls.getDeclaredConstructor().newInstance();
                for (Field f : fields(cls)) {
                    int i = c.getColumnIndex(f.getName());
                    // A missing column or a NULL value leaves the field at its default value.
                    if (i < 0 || c.isNull(i)) continue;
                    Class<?> t = f.getType();
                    if (t == int.class || t == Integer.class) f.set(bean, c.getInt(i));
                    else if (t == long.class || t == Long.class) f.set(bean, c.getLong(i));
                    else if (t == float.class || t == Float.class) f.set(bean, c.getFloat(i));
                    else if (t == double.class || t == Double.class) f.set(bean, c.getDouble(i));
                    else if (t == boolean.class || t == Boolean.class) f.set(bean, c.getInt(i) != 0);
                    else if (t == String.class) f.set(bean, c.getString(i));
                }
                list.add(bean);
            }
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked, so a bad bean class fails loudly instead
            // of returning a partial list.
            throw new IllegalStateException(e);
        }
        return list;
    }
}
