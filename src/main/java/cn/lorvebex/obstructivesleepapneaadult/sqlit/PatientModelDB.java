/*
 * Reads and writes the patient table for the app screens, opening the database file through
 * SqlitDB around each operation and closing it afterwards. Rows are keyed by sqlitId and carry a
 * salitState column: lock sets it to '2', unlock sets it to '0', and the sync service claims '0'
 * rows by setting '1'. save creates the table when needed, then updates a known row or inserts a
 * new one and reads back its id. deletePatient removes one section02 entry, or the whole row when
 * only one remains.
 */
package cn.lorvebex.obstructivesleepapneaadult.sqlit;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.lorvebex.dfusionlibrary.sqlit.SqlitDB;
import cn.lorvebex.dfusionlibrary.sqlit.SqlitSQLString;
import cn.lorvebex.dfusionlibrary.sqlit.SqlitTable;
import cn.lorvebex.obstructivesleepapneaadult.model.Patient;

import java.util.ArrayList;
import java.util.List;

public class PatientModelDB {

    public final static String TABLE_NAME = "patient_model";
    /**
     * Key column used in every update and delete where clause, here and in SynchrodataSqlit.
     */
    public final static String TABLE_IDENTITY = "sqlitId";

    public static void unlock(Context context) {
        // Reads all rows at '2' first, then resets each one to '0'. Each reset opens and closes
        // the database on its own.
        List<Patient> list = getList(context, "salitState = '2'", null);
        if (list != null && list.size() > 0) {
            for (Patient model : list) {
                unlock(context, model.getSqlitId());
            }
        }
    }
    public static void unlock(Context context, int sqlitId) {
        // An id of 0 or less means the patient was never inserted, because save assigns the id
        // only after an insert. Failures are printed and swallowed.
        if (sqlitId > 0){
            try {
                updateForState(context, sqlitId, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public static void lock(Context context, int sqlitId) {
        if (sqlitId > 0){
            try {
                updateForState(context, sqlitId, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public static List<Patient> getPatientList(Context context) {
        return getList(context, null, null);
    }
    /**
     * Returns the full patient list as reloaded after the delete.
     */
    public static List<Patient> deletePatient(Context context, Patient patient, int index) {
        deleteCheck(context, patient, index);
        return getPatientList(context);
    }
    public static boolean savePatient(Context context, Patient patient){
        return save(context, patient);
    }

    /**
     * where and orderBy may be null. A missing table gives an empty list rather than null.
     */
    private static List<Patient> getList(Context context, String where, String orderBy){
        List<Patient> list = new ArrayList<>();
        SQLiteDatabase db = SqlitDB.opentDB(context, "obstructive_sleep_apnea_adult.db");
        if (SqlitTable.tableIsExist(db, PatientModelDB.TABLE_NAME)) {
            String sql = SqlitSQLString.getSQLForSelect(PatientModelDB.TABLE_NAME, "*", where, orderBy);
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                list.add(getModel(cursor));
            }
            cursor.close();
        }
        SqlitDB.closeDB();
        return list;
    }
    /**
     * @return false when the patient could not be stored
     */
    private static boolean save(Context context, Patient patient){
        try {
            SQLiteDatabase db = SqlitDB.opentDB(context, "obstructive_sleep_apnea_adult.db");
            // The table is built from the Patient class with TABLE_IDENTITY as its key. An
            // existing table with no rows is dropped and rebuilt, so its columns follow the
            // current Patient class.
            if (!SqlitTable.tableIsExist(db, PatientModelDB.TABLE_NAME)) {
                SqlitTable.createTable(db, PatientModelDB.TABLE_NAME, Patient.class, TABLE_IDENTITY);
            }else if (!SqlitTable.haveData(db, PatientModelDB.TABLE_NAME)) {
                //没有数据
                SqlitTable.dropTable(db, PatientModelDB.TABLE_NAME);
                SqlitTable.createTable(db, PatientModelDB.TABLE_NAME, Patient.class, TABLE_IDENTITY);
            }
            // A positive id updates the existing row. Otherwise the row is inserted and its new id
            // is read back by uuid, so the uuid must be set, and if several rows share it, the
            // first row returned supplies the id.
            if (patient.getSqlitId() > 0) {
                String sql = SqlitSQLString.getSQLForUpdate(TABLE_NAME, patient, TABLE_IDENTITY);
                db.execSQL(sql);
            }else {
                String sql = SqlitSQLString.getSQLForInsert(TABLE_NAME, patient, TABLE_IDENTITY);
                db.execSQL(sql);
                sql = SqlitSQLString.getSQLForSelect(TABLE_NAME, TABLE_IDENTITY, "uuid = ?");
                Cursor cursor = db.rawQuery(sql, new String[]{patient.getUuid()});
                if (cursor.moveToNext()) {
                    // The id column is read as text and parsed.
                    patient.setSqlitId(Integer.parseInt(cursor.getString(0)));
                }
                cursor.close();
            }
            // Returns true when no exception was thrown. The finally block closes the database on
            // both the success and the failure path.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            SqlitDB.closeDB();
        }
    }
    private static void updateForState(Context context, int sqlitId, int state){
        SQLiteDatabase db = SqlitDB.opentDB(context, "obstructive_sleep_apnea_adult.db");
        // The state is written as a quoted string: a state of 2 gives salitState = '2'.
        String sql = SqlitSQLString.getSQLForUpdate(PatientModelDB.TABLE_NAME, "salitState = '" + state + "'", "sqlitId = " + sqlitId);
        db.execSQL(sql);
        SqlitDB.closeDB();
    }
    private static void deleteCheck(Context context, Patient patient, int sectionIndex) {
        // With a single section left, the whole row is deleted. Otherwise the entry at
        // sectionIndex is removed and the patient is saved again, which updates the row because
        // its id is already set. For example, 3 sections and index 1 leave 2 sections in the row.
        if (patient.getSection02().size() == 1) {
            SQLiteDatabase db = SqlitDB.opentDB(context, "obstructive_sleep_apnea_adult.db");
            String sql = SqlitSQLString.getSQLForDelete(PatientModelDB.TABLE_NAME, "sqlitId = " + patient.getSqlitId());
            db.execSQL(sql);
            SqlitDB.closeDB();
        }else {
            patient.getSection02().remove(sectionIndex);
            save(context, patient);
        }
    }

    private static Patient getModel(Cursor cursor){
        // Each row is turned into a JSON value by SqlitTable and then into a Patient.
        return Patient.toBean(SqlitTable.valueAllJson(cursor));
    }

}
