/*
 * Static database access for the sync service. Each of the two entry points opens the shared
 * writable handle, does its work and closes it again. getPatient first returns a row already at
 * salitState '1'. If there is none, it picks a random row at '0' and marks it '1'. delete removes
 * a row by sqlitId once the record has been posted.
 */
package cn.lorvebex.obstructivesleepapneaadult.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.lorvebex.dfusionlibrary.sqlit.SqlitDatabaseHelper;
import cn.lorvebex.dfusionlibrary.sqlit.SqlitSQLString;
import cn.lorvebex.dfusionlibrary.sqlit.SqlitTable;
import cn.lorvebex.obstructivesleepapneaadult.model.Patient;
import cn.lorvebex.obstructivesleepapneaadult.sqlit.PatientModelDB;

import java.util.Random;

public class SynchrodataSqlit {

    /**
     * Created by openDB and set back to null by closeDB, so every private helper must run between
     * those two calls.
     */
    private static SQLiteDatabase db;

    public static Patient synchrodata(Context context) {
        openDB(context);
        Patient patient = getPatient();
        closeDB();
        return patient;
    }

    static void delete(Context context, Patient patient) {
        openDB(context);
        deletePatient(patient);
        closeDB();
    }

    private static void deletePatient(Patient patient) {
        // Deletes by the patient's sqlitId, so the patient must come from a row read from this
        // table.
        String sql = SqlitSQLString.getSQLForDelete(PatientModelDB.TABLE_NAME, PatientModelDB.TABLE_IDENTITY + " = " + patient.getSqlitId());
        db.execSQL(sql);
    }

    private static Patient getPatient(){
        Patient patient = null;
        // A missing table gives a null patient and creates nothing.
        if (SqlitTable.tableIsExist(db, PatientModelDB.TABLE_NAME)) {
            String sql = SqlitSQLString.getSQLForSelect(PatientModelDB.TABLE_NAME, "salitState = '1'");
            Cursor cursor = db.rawQuery(sql, null);
            // A row already at '1' is returned as it is and is not marked again, so a row claimed
            // by an earlier run and never deleted is taken before any new one.
            if (cursor.moveToNext()) {
                patient = Patient.toBean(SqlitTable.valueAllJson(cursor));
            }else {
                cursor.close();
                //查询没有过加锁的patient
                sql = SqlitSQLString.getSQLForSelect(PatientModelDB.TABLE_NAME, "salitState = '0'");
                cursor = db.rawQuery(sql, null);
                if (cursor.getCount() > 0) {
                    // Chooses a random row. With 3 matching rows, nextInt(3) gives a position from
                    // 0 to 2.
                    if (cursor.moveToPosition(new Random().nextInt(cursor.getCount()))) {
                        patient = Patient.toBean(SqlitTable.valueAllJson(cursor));
                    }
                }
                if (patient != null) {
                    // Marks the chosen row '1' so that later calls find it through the first
                    // query.
                    sql = SqlitSQLString.getSQLForUpdate(PatientModelDB.TABLE_NAME, "salitState = '1'", PatientModelDB.TABLE_IDENTITY + " = " + patient.getSqlitId());
                    db.execSQL(sql);
                }
            }
            // Closes whichever cursor is current. The first cursor in the else branch was already
            // closed before it was replaced.
            cursor.close();
        }
        return patient;
    }

    private static synchronized void openDB(Context context){
        // Reuses the handle if one is already open.
        if (db == null) {
            SqlitDatabaseHelper dbHelper = new SqlitDatabaseHelper(context, "obstructive_sleep_apnea_adult.db");
            db = dbHelper.getWritableDatabase();
        }
    }
    private static synchronized void closeDB(){
        if (db != null) {
            db.close();
            db = null;
        }
    }

}
