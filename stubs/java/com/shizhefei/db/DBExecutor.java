// Stand-in (stubs/) for the shizhefei DB executor: stores entities as rows of Android SQLite tables and reads query rows back into entities.
package com.shizhefei.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.shizhefei.db.annotations.Table;
import com.shizhefei.db.sql.Sql;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DBExecutor {

    private static DBExecutor instance;

    private final Context context;
    private final SQLiteDatabase db;
    private final Set<Class<?>> createdTables = new HashSet<Class<?>>();

    private DBExecutor(Context context) {
        this.context = context;
        this.db = new SQLiteOpenHelper(context, "shouhuan.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    // One executor per application (a new application, as in each Robolectric test, gets its own).
    public static synchronized DBExecutor getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new DBExecutor(app);
        }
        return instance;
    }

    public void insert(Object entity) {
        Class<?> clazz = entity.getClass();
        createTable(clazz);
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(clazz)) {
                Object value = field.get(entity);
                String name = field.getName();
                if (value instanceof Integer) {
                    values.put(name, (Integer) value);
                } else {
                    values.put(name, (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        db.insert(tableName(clazz), null, values);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> executeQuery(Sql sql) {
        Class<?> clazz = sql.getClazz();
        createTable(clazz);
        List<T> list = new ArrayList<T>();
        Cursor cursor = db.rawQuery(sql.getSqlText(), null);
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<Field> fields = columns(clazz);
            while (cursor.moveToNext()) {
                Object entity = constructor.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index < 0) {
                        continue;
                    }
                    if (field.getType() == int.class) {
                        field.set(entity, cursor.getInt(index));
                    } else {
                        field.set(entity, cursor.getString(index));
                    }
                }
                list.add((T) entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private synchronized void createTable(Class<?> clazz) {
        if (createdTables.contains(clazz)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(clazz)).append(" (");
        List<Field> fields = columns(clazz);
        for (int i = 0; i < fields.size(); i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(fields.get(i).getName()).append(' ').append(columnType(fields.get(i).getType()));
        }
        db.execSQL(sql.append(')').toString());
        createdTables.add(clazz);
    }

    private static String tableName(Class<?> clazz) {
        return clazz.getAnnotation(Table.class).name();
    }

    private static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String columnType(Class<?> type) {
        return type == int.class ? "INTEGER" : "TEXT";
    }
}
