/*
 * Keeps a free-use counter per user id in a local SQLite table. Each public method opens the
 * writable database through the shared DBOpenHelper, runs one statement or query, and closes the
 * database before it returns, so no connection stays open between calls. insert seeds a row with a
 * count of "1", updateFreeCount overwrites that value, getCount reads it back as a string, and
 * isExists reports whether any row for the user id is present. insert does not check isExists
 * first, so callers that want one row per user must make that check themselves.
 */
package com.ls2022.oldphotos.util.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * sqlite 本地操作
 */
public class DBHelper{
    /**
     * Database file name; with version 1, onCreate runs only when this file does not yet exist on
     * the device.
     */
    private static final String name="dbhelper_local.db";
    private static final int version=1;
    private Context mContext;

    private DBOpenHelper helper;
    private SQLiteDatabase db;

    /**
     * Building the open helper does not open the database; the first method call does.
     */
    public DBHelper(Context context){
        this.mContext=context;
        if(helper==null){
            helper=new DBOpenHelper(context);
        }
    }

    public static class DBOpenHelper extends SQLiteOpenHelper {

        public DBOpenHelper(Context context) {
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // freecount is stored as text, so counts go in and come out as strings; id is the
            // integer primary key, so SQLite assigns it when insert leaves it out.
            db.execSQL("create table local_infos(id Integer primary key,"+
                    "userid varchar(64),"+//userid
                    "freecount varchar(36),"+// 剩余免费次数
                    "remark1 varchar(256),"+//备注
                    "remark2 varchar(256),"+//备注
                    "remark3 varchar(256))");//备注
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    public void insert(String userid){
        db=helper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("userid", userid);
        // A new user starts with one free use, stored as the string "1".
        cv.put("freecount", "1");
        cv.put("remark1", "");
        cv.put("remark2", "");
        cv.put("remark3", "");

        db.insert("local_infos", null, cv);
        db.close();
    }

    public void updateFreeCount(String userid, String freecount){
        db=helper.getWritableDatabase();

        // Changes every row whose userid matches; when there is no such row nothing is written and
        // no row is created.
        db.execSQL("update local_infos set freecount=? where userid=? ",
                new Object[]{freecount,userid});
        db.close();
    }

    public boolean isExists(String userid){
        db=helper.getWritableDatabase();
        int i=0;
        // Counts matching rows by stepping the cursor; one or more rows, duplicates included, give
        // true.
        Cursor cursor = db.rawQuery("select * from local_infos where userid=? ",
                new String[]{userid});
        while (cursor.moveToNext()) i++;
        cursor.close();
        db.close();
        if(i>0) return true;
        return false;
    }

    public String getCount(String userid){
        db=helper.getWritableDatabase();
        // Returned as is when the user has no row.
        String freecount = "0";
        Cursor cursor = db.rawQuery("select * from local_infos where userid=? ",
                new String[]{userid});
        // With duplicate rows for one user, each pass overwrites freecount, so the last row read
        // is returned.
        while (cursor.moveToNext()) {
            freecount=cursor.getString(cursor.getColumnIndex("freecount"));
        }
        cursor.close();
        db.close();
        return freecount;
    }

    public void delete(String id){
        db=helper.getWritableDatabase();

        // Deletes by the integer primary key given as a string; a missing id deletes nothing.
        db.delete("local_infos", "id=?", new String[]{id});
        db.close();
    }
}
