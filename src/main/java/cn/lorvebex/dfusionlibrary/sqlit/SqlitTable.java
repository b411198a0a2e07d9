/*
 * Creates tables from a model class by reflection, checks whether a table exists or holds rows,
 * drops tables, and turns the current cursor row into JSON text. columns() decides which fields of
 * a model become columns, and SqlitSQLString uses it too. That shared source keeps the CREATE,
 * INSERT and UPDATE statements agreed on column names.
 */
package cn.lorvebex.dfusionlibrary.sqlit;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 表操作：按模型字段建表，读取一行为 JSON
 */
public class SqlitTable {

    public static boolean tableIsExist(SQLiteDatabase db, String table) {
        // The table name is bound as a query argument; count(*) over sqlite_master gives 1 when
        // the table exists and 0 when it does not.
        Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    public static boolean haveData(SQLiteDatabase db, String table) {
        // Here the name is concatenated into the SQL, so it must be a valid existing table name; a
        // missing table makes rawQuery throw.
        Cursor cursor = db.rawQuery("SELECT count(*) FROM " + table, null);
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    public static void dropTable(SQLiteDatabase db, String table) {
        // IF EXISTS makes dropping a missing table do nothing.
        db.execSQL("DROP TABLE IF EXISTS " + table);
    }

    /**
     * 每个字段一列，identityColumn 为自增主键；列表和对象存为 JSON 文本
     */
    public static void createTable(SQLiteDatabase db, String table, Class<?> model, String identityColumn) {
        // IF NOT EXISTS leaves an existing table unchanged, so fields added to the model later get
        // no column here.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
        // The identity column is always declared first as an autoincrement integer key, whether or
        // not the model has a field with that name.
        sql.append(identityColumn).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(model)) {
            if (field.getName().equals(identityColumn)) {
                continue;
            }
            // Each remaining field adds name and type in the order columns() returns them; for
            // example, fields int age and String name give age INTEGER, name TEXT.
            sql.append(", ").append(field.getName()).append(" ").append(columnType(field.getType()));
        }
        sql.append(")");
        db.execSQL(sql.toString());
    }

    /**
     * 当前行转为 JSON 对象文本，空值省略
     */
    public static String valueAllJson(Cursor cursor) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                String name = cursor.getColumnName(i);
                // Integers are put in as long and floats as double; NULL and BLOB values fall
                // through to default and are left out of the object.
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        object.put(name, cursor.getLong(i));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        object.put(name, cursor.getDouble(i));
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        object.put(name, cursor.getString(i));
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * 模型中作为列的字段：非静态、非 transient
     */
    static List<Field> columns(Class<?> model) {
        List<Field> list = new ArrayList<>();
        // Walks from the model up through its superclasses, stopping before Object, so inherited
        // fields become columns too and are listed after the subclass's own.
        for (Class<?> c = model; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Synthetic fields, such as an inner class's reference to its outer instance, are
                // not model data and are skipped.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                // Made accessible here so that SqlitSQLString.value can read private fields.
                field.setAccessible(true);
                list.add(field);
            }
        }
        return list;
    }

    private static String columnType(Class<?> type) {
        // Integer types and booleans map to INTEGER, float and double map to REAL, and everything
        // else, including String, char and nested objects, maps to TEXT.
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return "TEXT";
    }
}
