// Stand-in for LiteOrm (com.litesuits.orm, not served on Maven Central): keeps objects in one SQLite database
// through Android's SQLiteOpenHelper. A class is stored in a table named after it, one column per field of a
// primitive, boxed or String type (other fields, such as lists, are not stored), plus an _id kept in insert order.
// The table is made on first use; values always go to SQLite as parameters. Read back with the no-argument
// constructor, in insert order.
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.litesuits.orm.db.assit.QueryBuilder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Maps each entity class to its own SQLite table. table() opens the helper's database and, the
 * first time this instance sees a class, builds the CREATE TABLE statement from the fields that
 * columns() gathers from the class and its superclasses. insert() and query() reuse those same
 * fields and convert values through put() and read(), so a boolean is stored as 1 or 0 and read
 * back as true for any non-zero integer. A NULL column is skipped on read, so the field keeps the
 * value the constructor gave it.
 */
public class LiteOrm {

    private final SQLiteOpenHelper helper;
    private final Set<Class<?>> tables = new HashSet<>();

    private LiteOrm(Context context, String name) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), name, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static LiteOrm newCascadeInstance(Context context, String name) {
        return new LiteOrm(context, name);
    }

    /** Returns the row id, or -1 when SQLite refused the row. */
    public synchronized long insert(Object entity) {
        SQLiteDatabase db = table(entity.getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(entity.getClass())) {
                put(values, field.getName(), field.get(entity));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return db.insert(tableName(entity.getClass()), null, values);
    }

    public <T> ArrayList<T> query(Class<T> claxx) {
        return query(new QueryBuilder<>(claxx));
    }

    public synchronized <T> ArrayList<T> query(QueryBuilder<T> builder) {
        Class<T> claxx = builder.getQueryClass();
        SQLiteDatabase db = table(claxx);
        ArrayList<T> list = new ArrayList<>();
        List<Field> fields = columns(claxx);
        try (Cursor cursor = db.query(tableName(claxx), null, builder.getWhere(), builder.getWhereArgs(),
                null, null, "_id")) {
            Constructor<T> constructor = claxx.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T item = constructor.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(item, read(cursor, index, field.getType()));
                    }
                }
                list.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    private SQLiteDatabase table(Class<?> claxx) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (tables.add(claxx)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                    .append(tableName(claxx)).append("\" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(claxx)) {
                sql.append(", \"").append(field.getName()).append("\" ").append(sqlType(field.getType()));
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    private static String tableName(Class<?> claxx) {
        return claxx.getName().replace('.', '_').replace('$', '_');
    }

    private static List<Field> columns(Class<?> claxx) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = claxx; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) return "TEXT";
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) return "REAL";
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) return "INTEGER";
        return null;
    }

    private static void put(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof String) {
            values.put(key, (String) value);
        } else if (value instanceof Boolean) {
            values.put(key, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(key, ((Number) value).doubleValue());
        } else {
            values.put(key, ((Number) value).longValue());
        }
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) return cursor.getString(index);
        if (type == float.class || type == Float.class) return cursor.getFloat(index);
        if (type == double.class || type == Double.class) return cursor.getDouble(index);
        if (type == int.class || type == Integer.class) return cursor.getInt(index);
        if (type == long.class || type == Long.class) return cursor.getLong(index);
        if (type == short.class || type == Short.class) return cursor.getShort(index);
        if (type == byte.class || type == Byte.class) return (byte) cursor.getInt(index);
        return cursor.getInt(index) != 0;
    }
}
