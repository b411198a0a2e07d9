/*
 * Opens the named database file at schema version 1 without defining or migrating any tables
 * itself.
 */
package cn.lorvebex.dfusionlibrary.sqlit;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助类：表由调用方按模型创建（SqlitTable.createTable）
 */
public class SqlitDatabaseHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;

    public SqlitDatabaseHelper(Context context, String dbName) {
        // The application context is kept instead of the caller's, so the helper does not hold an
        // Activity alive.
        super(context.getApplicationContext(), dbName, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Left empty, so raising VERSION alone leaves existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
