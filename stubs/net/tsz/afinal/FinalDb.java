package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Stands in for FinalDb of the afinal library (net.tsz.afinal), which no registry serves. Only the
 * members DBManager calls: create opens (or creates) the named app database at the given version
 * and hands upgrades to the listener; save inserts an object's fields as one row of the table
 * named after its class, creating that table when it is missing. isDebug is not used.
 */
public class FinalDb {

    public interface DbUpdateListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    private final SQLiteDatabase db;

    private FinalDb(SQLiteDatabase db) {
        this.db = db;
    }

    public static FinalDb create(Context context, String dbName, boolean isDebug, int dbVersion,
                                 final DbUpdateListener listener) {
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, dbName, null, dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // A null listener makes this throw, unlike afinal's FinalDb, which drops all its
                // tables on upgrade when no listener is given.
                listener.onUpgrade(db, oldVersion, newVersion);
            }
        };
        return new FinalDb(helper.getWritableDatabase());
    }

    public void save(Object entity) {
        String table = entity.getClass().getSimpleName();
        StringBuilder columns = new StringBuilder();
        ContentValues values = new ContentValues();
        try {
            for (Field field : entity.getClass().getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                put(values, field.getName(), field.get(entity));
                columns.append(columns.length() == 0 ? "" : ", ").append('"').append(field.getName()).append('"');
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + table + "\" (" + columns + ")");
        db.insertOrThrow(table, null, values);
    }

    private static void put(ContentValues values, String name, Object value) {
        if (value == null) {
            values.putNull(name);
        } else if (value instanceof byte[]) {
            values.put(name, (byte[]) value);
        } else if (value instanceof Boolean) {
            values.put(name, (Boolean) value);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(name, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(name, ((Number) value).longValue());
        } else {
            values.put(name, value.toString());
        }
    }
}
