/*
 * Records photo entries per user (size id, name, size, color id, url, photo key) in a SQLite file,
 * stamping each row with the current time and date from TimeUtils. insert adds a row; isExists,
 * getLocalEntity and updateRemark1 find rows by the pair of user id and url; getLocalEntitys lists
 * the rows dated today; getCountsToday and getCountsAll count rows for a given date or for all
 * dates. Each method opens the writable database from the shared DBOpenHelper, runs one statement
 * or query, and closes it before returning. The date filters only match when the date string has
 * the same text as the one TimeUtils.getCurrDate wrote into datevalue.
 */
package com.ls2022.oldphotos.util.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ls2022.oldphotos.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * sqlite 本地操作
 */
public class DBLocalHelper {
    /**
     * Own file, separate from dbhelper_local.db even though both name their table local_infos.
     */
    private static final String name="oldphoto_local.db";
    private static final int version=1;
    private Context mContext;

    private DBOpenHelper helper;
    /**
     * Reassigned by every method and closed before it returns, so it holds no open handle between
     * calls.
     */
    private SQLiteDatabase db;

    /**
     * Building the open helper does not open the database; the first method call does.
     */
    public DBLocalHelper(Context context){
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
            // time and datevalue hold the text written by TimeUtils and are what the date filters
            // and the sort compare against; id is assigned by SQLite on insert.
            db.execSQL("create table local_infos(id Integer primary key,"+
                    "userid varchar(256),"+//userid
                    "sizeid varchar(64),"+//sizeid
                    "name varchar(256),"+
                    "size varchar(256),"+
                    "colorId varchar(256),"+
                    "url varchar(512),"+
                    "time varchar(36),"+
                    "datevalue varchar(36),"+
                    "photokey varchar(256),"+
                    "remark1 varchar(256),"+//备注
                    "remark2 varchar(256),"+//备注
                    "remark3 varchar(256))");//备注
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    /**
     * Does not check for an existing row with the same user id and url, so repeated calls add
     * duplicates unless the caller checks isExists first.
     */
    public void insert(String userid, String sizeid, String name, String size, String colorId, String url, String photokey){
        db=helper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("userid", userid);
        cv.put("sizeid", sizeid);
        cv.put("name", name);
        cv.put("size", size);
        cv.put("colorId", colorId);
        cv.put("url", url);
        cv.put("time", TimeUtils.getCurrTime());
        // datevalue is the only field the per-day queries filter on, so its text must match the
        // date strings passed to them.
        cv.put("datevalue", TimeUtils.getCurrDate());
        cv.put("photokey", photokey);
        cv.put("remark1", "");
        cv.put("remark2", "");
        cv.put("remark3", "");

        db.insert("local_infos", null, cv);
        db.close();
    }

    public void updateRemark1(String userid, String url, String remark1){
        db=helper.getWritableDatabase();

        // Sets remark1 on every row matching both user id and url; with no match nothing is
        // written.
        db.execSQL("update local_infos set remark1=? where userid=? and url=?", new Object[]{remark1, userid,url});
        db.close();
    }

    /**
     * True when at least one row has this user id and url; a duplicate pair still counts as one
     * answer.
     */
    public boolean isExists(String userid, String url){
        db=helper.getWritableDatabase();
        int i=0;
        Cursor cursor = db.rawQuery("select * from local_infos where userid=? and url=?",
                new String[]{userid,url});
        while (cursor.moveToNext()) i++;
        cursor.close();
        db.close();
        if(i>0) return true;
        return false;
    }

    /**
     * Returns an empty list when the user has no rows dated today; rows from earlier dates are
     * left out even if they exist.
     */
    public List<DBLocalEntity> getLocalEntitys(String userid){
        db=helper.getWritableDatabase();
        List<DBLocalEntity> list = new ArrayList<>();
        // The current date is read once for the query, and the results are sorted by the time
        // text, newest first.
        Cursor cursor = db.rawQuery("select * from local_infos where userid=? and datevalue=? order by time desc ",
                new String[]{userid,TimeUtils.getCurrDate()});
        while (cursor.moveToNext()) {
            DBLocalEntity entity=new DBLocalEntity();
            entity.setPhotokey(cursor.getString(cursor.getColumnIndex("photokey")));
            // userid comes from the argument, which the where clause makes equal to the column.
            entity.setUserid(userid);
            entity.setId(cursor.getInt(cursor.getColumnIndex("id")));
            entity.setSizeid(cursor.getString(cursor.getColumnIndex("sizeid")));
            entity.setName(cursor.getString(cursor.getColumnIndex("name")));
            entity.setSize(cursor.getString(cursor.getColumnIndex("size")));
            entity.setColorId(cursor.getString(cursor.getColumnIndex("colorId")));
            entity.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            entity.setTime(cursor.getString(cursor.getColumnIndex("time")));
            entity.setDatevalue(cursor.getString(cursor.getColumnIndex("datevalue")));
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
     * Returns null when no row matches; when several rows share the user id and url, each pass
     * replaces entity, so the last row read is returned.
     */
    public DBLocalEntity getLocalEntity(String userid,String url){
        db=helper.getWritableDatabase();
        DBLocalEntity entity=null;
        Cursor cursor = db.rawQuery("select * from local_infos where userid=? and url=?  ",
                new String[]{userid,url});
        while (cursor.moveToNext()) {
            entity=new DBLocalEntity();
            entity.setPhotokey(cursor.getString(cursor.getColumnIndex("photokey")));
            entity.setUserid(userid);
            entity.setId(cursor.getInt(cursor.getColumnIndex("id")));
            entity.setSizeid(cursor.getString(cursor.getColumnIndex("sizeid")));
            entity.setName(cursor.getString(cursor.getColumnIndex("name")));
            entity.setSize(cursor.getString(cursor.getColumnIndex("size")));
            entity.setColorId(cursor.getString(cursor.getColumnIndex("colorId")));
            entity.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            entity.setTime(cursor.getString(cursor.getColumnIndex("time")));
            entity.setDatevalue(cursor.getString(cursor.getColumnIndex("datevalue")));
            entity.setRemark1(cursor.getString(cursor.getColumnIndex("remark1")));
            entity.setRemark2(cursor.getString(cursor.getColumnIndex("remark2")));
            entity.setRemark3(cursor.getString(cursor.getColumnIndex("remark3")));
        }
        cursor.close();
        db.close();
        return entity;
    }

    /**
     * data is compared as plain text with datevalue, so it must use the same format TimeUtils
     * wrote; for example, three rows with that date give 3 and a date in another format gives 0.
     */
    public int getCountsToday(String userid,String data){
        db=helper.getWritableDatabase();
        List<DBLocalEntity> list = new ArrayList<>();
        // Every matching row is turned into an entity and added to the list, and the result is the
        // list size, so it equals the number of rows the query returns.
        Cursor cursor = db.rawQuery("select * from local_infos where userid=? and datevalue=?  ",
                new String[]{userid,data});
        while (cursor.moveToNext()) {
            DBLocalEntity entity=new DBLocalEntity();
            entity.setPhotokey(cursor.getString(cursor.getColumnIndex("photokey")));
            entity.setUserid(userid);
            entity.setId(cursor.getInt(cursor.getColumnIndex("id")));
            entity.setSizeid(cursor.getString(cursor.getColumnIndex("sizeid")));
            entity.setName(cursor.getString(cursor.getColumnIndex("name")));
            entity.setSize(cursor.getString(cursor.getColumnIndex("size")));
            entity.setColorId(cursor.getString(cursor.getColumnIndex("colorId")));
            entity.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            entity.setTime(cursor.getString(cursor.getColumnIndex("time")));
            entity.setDatevalue(cursor.getString(cursor.getColumnIndex("datevalue")));
            entity.setRemark1(cursor.getString(cursor.getColumnIndex("remark1")));
            entity.setRemark2(cursor.getString(cursor.getColumnIndex("remark2")));
            entity.setRemark3(cursor.getString(cursor.getColumnIndex("remark3")));

            list.add(entity);
        }
        cursor.close();
        db.close();
        return list.size();
    }

    /**
     * Counts every row for the user whatever its date, in the same way as getCountsToday: it
     * builds one entity per row and returns the list size, so a user with no rows gets 0.
     */
    public int getCountsAll(String userid){
        db=helper.getWritableDatabase();
        List<DBLocalEntity> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from local_infos where userid=?  ",
                new String[]{userid});
        while (cursor.moveToNext()) {
            DBLocalEntity entity=new DBLocalEntity();
            entity.setPhotokey(cursor.getString(cursor.getColumnIndex("photokey")));
            entity.setUserid(userid);
            entity.setId(cursor.getInt(cursor.getColumnIndex("id")));
            entity.setSizeid(cursor.getString(cursor.getColumnIndex("sizeid")));
            entity.setName(cursor.getString(cursor.getColumnIndex("name")));
            entity.setSize(cursor.getString(cursor.getColumnIndex("size")));
            entity.setColorId(cursor.getString(cursor.getColumnIndex("colorId")));
            entity.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            entity.setTime(cursor.getString(cursor.getColumnIndex("time")));
            entity.setDatevalue(cursor.getString(cursor.getColumnIndex("datevalue")));
            entity.setRemark1(cursor.getString(cursor.getColumnIndex("remark1")));
            entity.setRemark2(cursor.getString(cursor.getColumnIndex("remark2")));
            entity.setRemark3(cursor.getString(cursor.getColumnIndex("remark3")));

            list.add(entity);
        }
        cursor.close();
        db.close();
        return list.size();
    }

    /**
     * id is the integer primary key passed as a string; a missing id deletes nothing.
     */
    public void delete(String id){
        db=helper.getWritableDatabase();

        db.delete("local_infos", "id=?", new String[]{id});
        db.close();
    }
}
