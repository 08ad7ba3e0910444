/*
 * Stores a history of result records per user in its own SQLite file, oldphoto_history.db. insert
 * adds one row stamped with the current date and time from TimeUtils; geAllHistory reads every row
 * for a user into DBHistoryEntity objects, ordered by the intime column descending; delete removes
 * one row by its id. Each method opens the writable database from the shared DBOpenHelper and
 * closes it before returning, so calls can come in any order.
 */
package com.ls2022.oldphotos.util.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.ls2022.oldphotos.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * sqlite 本地操作
 */
public class DBHistoryHelper{
    /**
     * Separate file from the other helpers, so its schema and version move on their own.
     */
    private static final String name="oldphoto_history.db";
    private static final int version=1;
    private Context mContext;

    private DBOpenHelper helper;
    /**
     * Reassigned by every method and closed before that method returns.
     */
    private SQLiteDatabase db;

    public DBHistoryHelper(Context context){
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
            // resultContent is declared as text while the other columns are varchar; SQLite does
            // not enforce varchar lengths, so the declared sizes do not cap what is stored.
            db.execSQL("create table history_infos(id Integer primary key,"+
                    "userid varchar(256),"+//userid
                    "indate varchar(36),"+//日期
                    "intime varchar(36),"+//时间
                    "type varchar(10),"+
                    "resultContent text,"+
                    "remark1 varchar(256),"+//备注
                    "remark2 varchar(256),"+//备注
                    "remark3 varchar(256))");//备注
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    public void insert(String userid, String type, String resultContent){
        db=helper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("userid", userid);
        cv.put("type", type);
        cv.put("resultContent", resultContent);
        // intime and indate come from two separate TimeUtils calls rather than one shared
        // timestamp.
        cv.put("intime", TimeUtils.getCurrTime());
        cv.put("indate", TimeUtils.getCurrDate());
        cv.put("remark1", "");
        cv.put("remark2", "");
        cv.put("remark3", "");

        db.insert("history_infos", null, cv);
        db.close();
    }

    public List<DBHistoryEntity> geAllHistory(String userid){
        db=helper.getWritableDatabase();
        // Stays empty, not null, when the user has no history rows.
        List<DBHistoryEntity> list = new ArrayList<>();
        // The sort key is the intime text alone; indate is not part of the order.
        Cursor cursor = db.rawQuery("select * from history_infos where userid=? order by intime desc ",
                new String[]{userid});

        /**
         Android 9.0 以上为游标设置更大的 CursorWindow
         */
        try{
            // On Android 9 (API 28) and later, the cursor gets a new window of 5000000 bytes
            // before the first moveToNext fills it, giving room for larger rows such as long
            // resultContent values; the cast assumes rawQuery returned an AbstractWindowedCursor,
            // and any exception is printed while reading continues with the default window.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                CursorWindow cw = new CursorWindow("test", 5000000L);
                ((AbstractWindowedCursor) cursor).setWindow(cw);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        while (cursor.moveToNext()) {
            DBHistoryEntity entity=new DBHistoryEntity();
            // userid is taken from the argument rather than the column; the where clause makes
            // them equal.
            entity.setUserid(userid);
            entity.setId(cursor.getInt(cursor.getColumnIndex("id")));
            entity.setType(cursor.getString(cursor.getColumnIndex("type")));
            entity.setResultContent(cursor.getString(cursor.getColumnIndex("resultContent")));
            entity.setIntime(cursor.getString(cursor.getColumnIndex("intime")));
            entity.setIndate(cursor.getString(cursor.getColumnIndex("indate")));
            entity.setRemark1(cursor.getString(cursor.getColumnIndex("remark1")));
            entity.setRemark2(cursor.getString(cursor.getColumnIndex("remark2")));
            entity.setRemark3(cursor.getString(cursor.getColumnIndex("remark3")));

            list.add(entity);
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * id is the integer primary key passed as a string; a missing id deletes nothing.
     */
    public void delete(String id){
        db=helper.getWritableDatabase();

        db.delete("history_infos", "id=?", new String[]{id});
        db.close();
    }
}
