/*
 * Wraps DatabaseHelper for a small username table. The constructor builds a helper for the app
 * database, and open must run before any insert, delete, read or table creation. Close releases
 * the connection that the helper keeps in a static field.
 */
package com.renrirex.iplat4mlibrary.core.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renrirex.iplat4mlibrary.common.constant.Constants;

/**
 * @Description 本地数据库访问适配器
 */
public class DBAdapter {

    private static String dbName = Constants.DATABASE_NAME;
    private final Context context;
    private DatabaseHelper DBHelper;

    public DBAdapter(Context ctx) {
        this.context = ctx;
         DBHelper = new DatabaseHelper(context, dbName);
       }

    public void open() {
        DBHelper.openDatabase();
    }

    /**
     * Runs sql only when no object named tbName exists yet; the helper takes the two arguments in
     * the other order.
     */
    public void CreatLoginTable(String tbName, String sql) {
        DBHelper.createTableWithSql(sql, tbName);
    }

    public void close() {
        DBHelper.closeDatabase();
    }

    //---insert username info into the database---
    public Boolean insertUsername(String tbName, String user_name) {
        ContentValues dataDict = new ContentValues();
        dataDict.put("user_name", user_name);
        return DBHelper.insertDataWithDict(tbName, dataDict);
    }

    //---deletes all username info in the table---
    public boolean deleteUsername(String tbName) {
        // A null condition removes every row; the result is false when the table was already
        // empty.
        return DBHelper.deleteDataWithCondStr(tbName, null);
    }


    //---retrieves all rows of the table---
    public Cursor readUsername(String tbName) {
        // Returns every row with all columns; the caller must close the cursor.
        return DBHelper.queryDataWithCondStr(tbName, null, null);
    }

}
