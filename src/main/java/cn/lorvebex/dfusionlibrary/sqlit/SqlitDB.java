/*
 * Shares one writable SQLite connection across callers by counting users: each opentDB adds one
 * and each closeDB removes one, and the connection is closed only when the count falls to zero.
 * Both methods synchronize on the class, so the count and the connection change together.
 */
package cn.lorvebex.dfusionlibrary.sqlit;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 共享的数据库连接：每次 opentDB 对应一次 closeDB，最后一个使用者关闭时才真正关闭
 */
public class SqlitDB {

    private static SQLiteDatabase db;
    private static int users = 0;

    public static synchronized SQLiteDatabase opentDB(Context context, String dbName) {
        if (db == null || !db.isOpen()) {
            db = new SqlitDatabaseHelper(context, dbName).getWritableDatabase();
            // A new or reopened connection counts from zero, discarding counts left from an
            // earlier connection, including a negative count from extra closeDB calls.
            users = 0;
        }
        users++;
        return db;
    }

    public static synchronized void closeDB() {
        users--;
        // After two opens, the first close leaves one user and keeps the connection open; the
        // second close shuts it and clears db, so the next open creates a new connection.
        if (users <= 0 && db != null) {
            db.close();
            db = null;
            users = 0;
        }
    }
}
