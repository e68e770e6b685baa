/*
 * Creates, upgrades and accesses the local SQLite database. SQLiteOpenHelper calls onCreate for a
 * new file, which builds the permission, permission data and metadata tables and then writes one
 * metadata row. It calls onUpgrade for an older version, which drops those tables and rebuilds
 * them. openDatabase stores the writable handle in a static field shared by every instance, and
 * the table, row, SQL and transaction helpers act on that handle, so openDatabase must run first.
 */
package com.renrirex.iplat4mlibrary.core.dao;

import static com.renrirex.iplat4mlibrary.common.constant.Constants.DATABASE_VERSION;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Arrays;

import com.renrirex.iplat4mlibrary.common.Metadata;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;

/**
 * @Description 数据库初始化帮助类
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Static, so every new instance overwrites the name that checkDataBase reads.
     */
    public static String _dbName = null;
    /**
     * One handle shared by all instances; closing it through any instance closes it for all.
     */
    private static SQLiteDatabase db = null;

    public DatabaseHelper(Context context, String dbName) {
        super(context, dbName, null, DATABASE_VERSION);
        initWithDBName(dbName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createMBSDatabase(db);
        initMBSDatabase(db);
    }

    private void createMBSDatabase(SQLiteDatabase db) {
        // Tables are created only when opening _dbName read-only fails; if that open succeeds, no
        // table is created here.
        boolean dbExist = checkDataBase();
        if (dbExist == false) {
            //创建权限表、权限数据表和元数据表
            db.execSQL("create table t_permision("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, permission_id TEXT,"
                    + "permission_type TEXT, permision_type_name TEXT, is_read TEXT,"
                    + "permission_form_id TEXT,target_state_code TEXT,final_state_code TEXT,"
                    + "update_time TEXT, is_transfer_finished TEXT, permission_title TEXT, "
                    + "permission_info0 TEXT,"
                    + "permission_info1 TEXT, " + "permission_info2 TEXT, " + "permission_info3 TEXT,"
                    + "permission_info4 TEXT,"
                    + "permission_info5 TEXT," + "permission_info6 TEXT,"
                    + "permission_info7 TEXT," + "permission_info8 TEXT," + "permission_info9 TEXT"
                    + ")");

            db.execSQL("create table t_permission_data(_id INTEGER primary key,"
                    + "permission_data TEXT,permission_data_to_server TEXT)");
            db.execSQL("create table t_metadata("
                    + "_id INTEGER PRIMARY KEY, "
                    + "metadata_value TEXT not null)");
        }
    }

    private void initMBSDatabase(SQLiteDatabase db) {
        // 写入初始元数据
        EiInfo metadata = Metadata.Create();
        MetadataDAO.insert(metadata, db);
    }

    /**
     * Called by SQLiteOpenHelper when the stored version is lower than DATABASE_VERSION, for
     * example 5 to 6; every row in the three tables is lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.w(getClass().getName(), "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        deleteTableWithSql(db);
        onCreate(db);
    }

    public void initWithDBName(String dbName) {
        _dbName = dbName;
    }

    /**
     * Passes the static handle to onCreate, so it depends on openDatabase having run; the result
     * is true whatever happens.
     */
    public boolean createDatabase() {
        // Check if it is available
        boolean dbExist = checkDataBase();
        if (dbExist == false) {
            onCreate(db);
        }
        return true;
    }

    public boolean openDatabase() throws SQLException {
        // getWritableDatabase creates or upgrades the file as needed, which may run onCreate or
        // onUpgrade before it returns.
        db = getWritableDatabase();
        if (db != null)
            return true;

        return false;
    }

    /**
     * Returns true only when sql was executed; nothing checks that sql actually creates tbName.
     */
    public boolean createTableWithSql(String sql, String tbName) {
        boolean tableExist = isTableExist(tbName);
        if (tableExist == false) {
            db.execSQL(sql);
            return true;
        }
        return false;
    }

    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;

        try {
            String myPath = _dbName;

            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            // database does't exist yet
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB == null ? false : true;
    }

    public boolean isTableExist(String tbName) {
        // sqlite_master lists tables, indexes, views and triggers, so a match on any of these
        // counts as existing.
        String sql = "select * from sqlite_master where name=?";
        String[] str = {tbName};
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, str);
        } catch (SQLiteException e) {
            // database does't exist yet
        }

        boolean exist = cursor.getCount() > 0;
        cursor.close();
        return exist;
    }

    public void closeDatabase() throws SQLException {
        db.close();
    }

    /**
     * IF EXISTS keeps each drop from failing when a table is missing.
     */
    private void deleteTableWithSql(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS t_permision");
        db.execSQL("DROP TABLE IF EXISTS t_permission_data");
        db.execSQL("DROP TABLE IF EXISTS t_metadata");
    }

    public SQLiteDatabase getDB() {
        return db;
    }

    //------------------------------------------------------------------------
    public boolean insertDataWithDict(String tbName, ContentValues dataDict) {
        return db.insert(tbName, null, dataDict) > 0;
    }

    // condStr: the where clause with ? placeholders, then its values; null picks every row.
    public boolean deleteDataWithCondStr(String tbName, String[] condStr) {
        // Example: {"user_name = ?", "x"} gives the where clause user_name = ? with args {"x"};
        // the result is true only if at least one row was deleted.
        String whereCond = null;
        if (condStr != null) {
            whereCond = condStr[0];
        }
        return db.delete(tbName, whereCond, whereArgs(condStr)) > 0;
    }

    public boolean updateDataWithDict(String tbName, ContentValues dataDict, String[] condStr) {
        String whereCond = condStr == null ? null : condStr[0];
        // update returns the number of rows changed, so this is true even when no row matched.
        return db.update(tbName, dataDict, whereCond, whereArgs(condStr)) >= 0;
    }

    public Cursor queryDataWithCondStr(String tbName, String[] condStr, String orderStr) {
        String whereCond = null;
        if (condStr != null) {
            whereCond = condStr[0];
        }
        // A null column list selects all columns and a null orderStr leaves the order unspecified;
        // the caller must close the cursor.
        return db.query(tbName, null, whereCond, whereArgs(condStr), null, null, orderStr);
    }

    private static String[] whereArgs(String[] condStr) {
        // Drops the clause at index 0: {"a = ?", "1"} gives {"1"}, and a one-element array gives
        // an empty array.
        return condStr == null ? null : Arrays.copyOfRange(condStr, 1, condStr.length);
    }
    //------------------------------------------------------------------------

    public boolean exeSql(String sql) throws SQLException {
        try {
            db.execSQL(sql);
            return true;
        } catch (SQLException ex) {
            ex.getMessage();
        }

        return false;
    }

    /**
     * Transactions are driven by raw BEGIN, COMMIT and ROLLBACK statements on the shared handle;
     * each of these methods returns false on SQLException instead of throwing.
     */
    public boolean beginTransaction() throws SQLException {
        try {
            db.execSQL("BEGIN");
            return true;
        } catch (SQLException ex) {
        }
        return false;
    }

    public boolean commitTransaction() throws SQLException {
        try {
            db.execSQL("COMMIT");
            return true;
        } catch (SQLException ex) {
        }
        return false;
    }

    public boolean rollbackTransaction() throws SQLException {
        try {
            db.execSQL("ROLLBACK");
            return true;
        } catch (SQLException ex) {
        }
        return false;
    }

}
