/*
 * Builds SELECT, UPDATE, INSERT and DELETE statements as plain strings. The model-based UPDATE and
 * INSERT take their columns from SqlitTable.columns and turn each field value into a quoted
 * literal through value(). Table names, column lists, WHERE and ORDER BY text supplied by the
 * caller are inserted verbatim.
 */
package cn.lorvebex.dfusionlibrary.sqlit;

import android.database.DatabaseUtils;

import com.google.gson.Gson;

import java.lang.reflect.Field;

/**
 * 生成 SQL 语句。调用方不带参数执行这些语句，所以模型的每个值都用 sqlEscapeString 加引号。
 */
public class SqlitSQLString {

    public static String getSQLForSelect(String table, String where) {
        return getSQLForSelect(table, "*", where, null);
    }

    public static String getSQLForSelect(String table, String columns, String where) {
        return getSQLForSelect(table, columns, where, null);
    }

    public static String getSQLForSelect(String table, String columns, String where, String orderBy) {
        StringBuilder sql = new StringBuilder("SELECT ").append(columns).append(" FROM ").append(table);
        // A null or empty WHERE leaves the clause out, so every row is selected.
        if (where != null && where.length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        if (orderBy != null && orderBy.length() > 0) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        return sql.toString();
    }

    /**
     * 更新模型的所有列，条件为 identityColumn = 模型的主键值
     */
    public static String getSQLForUpdate(String table, Object model, String identityColumn) {
        StringBuilder set = new StringBuilder();
        // If no field matches identityColumn, the condition becomes identityColumn = NULL, which
        // SQL never treats as true, so no row is updated.
        String identity = "NULL";
        for (Field field : SqlitTable.columns(model.getClass())) {
            String value = value(field, model);
            // The identity field goes only into the WHERE and never into SET; for example, a model
            // with id 3 and name a, with identity id, gives UPDATE t SET name = 'a' WHERE id =
            // '3'.
            if (field.getName().equals(identityColumn)) {
                identity = value;
                continue;
            }
            if (set.length() > 0) {
                set.append(", ");
            }
            set.append(field.getName()).append(" = ").append(value);
        }
        return getSQLForUpdate(table, set.toString(), identityColumn + " = " + identity);
    }

    public static String getSQLForUpdate(String table, String set, String where) {
        StringBuilder sql = new StringBuilder("UPDATE ").append(table).append(" SET ").append(set);
        if (where != null && where.length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        return sql.toString();
    }

    /**
     * 插入模型的所有列，主键列除外（由数据库生成）
     */
    public static String getSQLForInsert(String table, Object model, String identityColumn) {
        StringBuilder columns = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (Field field : SqlitTable.columns(model.getClass())) {
            // Skipping the identity column lets the database generate its autoincrement key; for
            // example, a model with id and name a gives INSERT INTO t (name) VALUES ('a').
            if (field.getName().equals(identityColumn)) {
                continue;
            }
            if (columns.length() > 0) {
                columns.append(", ");
                values.append(", ");
            }
            columns.append(field.getName());
            values.append(value(field, model));
        }
        return "INSERT INTO " + table + " (" + columns + ") VALUES (" + values + ")";
    }

    public static String getSQLForDelete(String table, String where) {
        StringBuilder sql = new StringBuilder("DELETE FROM ").append(table);
        // Without a WHERE the statement deletes every row.
        if (where != null && where.length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        return sql.toString();
    }

    /**
     * 字段值的 SQL 字面量：空值为 NULL，字符串、数字原样，其他（列表、对象）为 JSON 文本
     */
    private static String value(Field field, Object model) {
        Object value;
        try {
            // SqlitTable.columns has already made each field accessible; if reading a field still
            // fails, its value is written as NULL instead of throwing.
            value = field.get(model);
        } catch (IllegalAccessException e) {
            value = null;
        }
        if (value == null) {
            return "NULL";
        }
        // Numbers are quoted too, so 5 becomes '5'; a column declared INTEGER or REAL turns that
        // text back into a number through SQLite type affinity.
        if (value instanceof String || value instanceof Number || value instanceof Character) {
            return DatabaseUtils.sqlEscapeString(String.valueOf(value));
        }
        if (value instanceof Boolean) {
            // Booleans become '1' or '0', matching the INTEGER column that createTable declares
            // for them.
            return DatabaseUtils.sqlEscapeString((Boolean) value ? "1" : "0");
        }
        // Lists and other objects are stored as their Gson JSON text, matching the TEXT column
        // declared for them.
        return DatabaseUtils.sqlEscapeString(new Gson().toJson(value));
    }
}
