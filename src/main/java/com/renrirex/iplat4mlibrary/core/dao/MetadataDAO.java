/*
 * Stores a single EiInfo metadata object as JSON in row _id 1 of t_metadata. Insert and update
 * convert it with EiInfo2Json, and get reads the row back and parses it with Json2EiInfo. Each
 * method works on an open SQLiteDatabase passed in by the caller.
 */
package com.renrirex.iplat4mlibrary.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;
import com.renrirex.iplat4mlibrary.core.uitls.json.EiInfo2Json;
import com.renrirex.iplat4mlibrary.core.uitls.json.Json2EiInfo;

/**
 * @Description metaData操作方法，先将EiInfo转换成json，然后存储到数据库
 */
public class MetadataDAO {


    public static void insert(EiInfo metadata, SQLiteDatabase mDB) {
        String temp = EiInfo2Json.toJsonString(metadata);
        ContentValues initialValues = new ContentValues();
        // The fixed _id 1 allows only one row; SQLiteDatabase.insert returns -1 rather than
        // throwing when that id already exists, so the stored JSON stays unchanged.
        initialValues.put("_id", "1");
        initialValues.put("metadata_value", temp);
        mDB.insert("t_metadata", null, initialValues);
    }

    public static void delete(long id, SQLiteDatabase mDB) {

    }

    public static void update(EiInfo metadata, SQLiteDatabase mDB) {
        String temp = EiInfo2Json.toJsonString(metadata);
        ContentValues value = new ContentValues();
        value.put("metadata_value",
                temp);
        String[] params = {"1"};
        // Changes nothing when row 1 is missing, since update does not insert.
        mDB.update("t_metadata", value, "_id = ?", params);
    }

    public static EiInfo get(SQLiteDatabase mDB) {
        EiInfo metadata = null;

        Cursor cursor = mDB.query(true, "t_metadata", null,
                "_id = 1", null, null, null, null, null);

        // Returns null unless exactly one row with _id 1 exists.
        if (cursor != null && cursor.getCount() == 1) {
            cursor.moveToFirst();
            String temp = cursor.getString(cursor
                    .getColumnIndex("metadata_value"));
            metadata = Json2EiInfo.parse(temp);
        }
        cursor.close();

        return metadata;
    }
}
