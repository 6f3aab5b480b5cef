/*
 * Defines the local SQLite schema on top of SQLiteOpenHelper. The first time the database file is
 * opened, onCreate runs four CREATE TABLE statements in order, building tables for activity rows,
 * downloaded audio rows, message ids and listened activity ids.
 */
package com.peltatix.twa.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
    /**
     * Name and version go straight to SQLiteOpenHelper; a version higher than the stored one makes
     * onUpgrade run on open.
     */
    public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String history = "create table active(_id integer primary key " +
                "autoincrement,act_id integer,act_name varchar(40),act_img varchar(150),start_time varchar(50)," +
                "end_time varchar(50),act_fares varchar(25)," +
                "Lon_lat varchar(20),act_address varchar(50),act_desc text," +
                "insert_time varchar(50),cate_id integer,listen_num varchar(10),sout_time varchar(50),status integer," +
                "downLoadStatus varchar(20))";
        db.execSQL(history);
        // audio_id is unique, so a plain insert that repeats an audio id fails with a constraint
        // error.
        history = "create table downloadInfo(_id integer primary key " +
                "autoincrement,audio_id integer unique,audio_name varchar(50),audio_img varchar(150),audio_url varchar(150)," +
                "audio_desc text,act_id integer,insert_time varchar(50),listen_num varchar(10),downLoadStatus varchar(20))";

        db.execSQL(history);
        history = "create table message(_id integer primary key " +
                "autoincrement,message_id varchar(10))";
        db.execSQL(history);
        // The unique text act_id keeps each activity id in this table at most once.
        history = "create table listen(_id integer primary key " +
                "autoincrement,act_id varchar(10) unique)";
        db.execSQL(history);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {



    }
}
