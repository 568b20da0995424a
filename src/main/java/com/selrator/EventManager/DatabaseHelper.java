/*
 * Keeps the app's local SQLite data in two tables. Group_table has one row per group member (group
 * name as GID, user id, member name, phone) and no key, so a group is the set of rows sharing a
 * GID. Event_table has one row per event, keyed by an integer EID. Insert methods close the
 * database when done, while query methods return open cursors that the caller must close.
 * onUpgrade discards both tables and their data.
 */
package com.selrator.EventManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Changing this name opens a different database file, and the data in the old file is no
     * longer read.
     */
    public static final String DATABASE_NAME = "EventManager7.db";
    public static final String TABLE_2 = "Group_table";
    public static final String TABLE_3 = "Event_table";
    public static final String GroupCol_1 = "GID";
    public static final String GroupCol_2 = "UID";
    public static final String GroupCol_3 = "PNAME";
    public static final String GroupCol_4 = "PPHONE";

    public static final String EventCol_1 = "EID";
    public static final String EventCol_2 = "UID";
    public static final String EventCol_3 = "ETITLE";
    public static final String EventCol_4 = "ETYPE";
    public static final String EventCol_5 = "EDATEnTime";
    public static final String EventCol_6 = "NdateNtime";

    public static final String EventCol_7 = "ELOC";
    public static final String EventCol_8 = "ENOTIFY1";
    public static final String EventCol_9= "ENOTIFY2";
    public static final String EventCol_10= "REPEAT";



    public DatabaseHelper(Context context) {
        // Version 1; raising it makes SQLite run onUpgrade, which wipes both tables.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // There is no key or uniqueness here, so repeated inserts of the same member produce
        // duplicate rows.
        db.execSQL("CREATE TABLE " + TABLE_2 + " (GID TEXT ,UID TEXT, PNAME TEXT, PPHONE TEXT)");
        // Because EID is INTEGER PRIMARY KEY, inserting an EID that already exists fails and
        // insert returns -1.
        db.execSQL("CREATE TABLE " + TABLE_3 + " (EID INTEGER PRIMARY KEY,UID TEXT, ETITLE TEXT, ETYPE TEXT, EDATEnTime TEXT,NdateNtime TEXT, ELOC TEXT, ENOTIFY1 INTEGER, ENOTIFY2 TEXT, REPEAT TEXT)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_2);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_3);
        onCreate(db);
    }

    /**
     * Inserts one row per member, reusing one ContentValues whose four keys are all overwritten
     * each pass. pphone must have at least as many entries as pname. The result reflects only the
     * last insert, and an empty pname array leaves result at -1, so the method returns false.
     */
    public boolean insertGroupData(String gid, String uid, String[] pname, String[] pphone) {
        long result = -1;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        for (int i = 0; i < pname.length; i++) {
            contentValues.put(GroupCol_1, gid);
            contentValues.put(GroupCol_2, uid);
            contentValues.put(GroupCol_3, pname[i]);
            contentValues.put(GroupCol_4, pphone[i]);
            result = db.insert(TABLE_2, null, contentValues);
        }
        db.close();
        return (result != -1);
    }

    /**
     * Delete all rows of a group from DB.
     *
     * @param groupname
     * @return number of deleted rows
     */
    public Integer deletegroup(String groupname) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Uses the same WHERE clause as deleteData and returns the number of rows removed, which
        // is 0 for an unknown group.
        return db.delete(TABLE_2, DatabaseHelper.GroupCol_1 + "=?", new String[]{groupname});
    }



    /**
     * eid arrives as text, but SQLite's integer affinity stores numeric text as an integer key. A
     * duplicate EID makes the method return false.
     */
    public boolean insertNewEvent( String eid, String uid, String etitle, String etype, String edatentime, String NdateNtime ,String eloc,int enotify1,String enotify2,String repeat ) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(EventCol_1, eid);
        contentValues.put(EventCol_2, uid);
        contentValues.put(EventCol_3, etitle);
        contentValues.put(EventCol_4, etype);
        contentValues.put(EventCol_5, edatentime);
        contentValues.put(EventCol_6, NdateNtime);
        contentValues.put(EventCol_7, eloc);
        contentValues.put(EventCol_8, enotify1);
        contentValues.put(EventCol_9, enotify2);
        contentValues.put(EventCol_10, repeat);


        long result = db.insert(TABLE_3, null, contentValues);
        db.close();
        return (result != -1);

    }
    /**
     * Leaves ENOTIFY1, ENOTIFY2 and REPEAT null for the new event.
     */
    public boolean insertNewSimpleEvent( String eid, String uid, String etitle, String etype, String edatentime, String NdateNtime ,String eloc ) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(EventCol_1, eid);
        contentValues.put(EventCol_2, uid);
        contentValues.put(EventCol_3, etitle);
        contentValues.put(EventCol_4, etype);
        contentValues.put(EventCol_5, edatentime);
        contentValues.put(EventCol_6, NdateNtime);
        contentValues.put(EventCol_7, eloc);


        long result = db.insert(TABLE_3, null, contentValues);
        db.close();
        return (result != -1);

    }
    /**
     * Rewrites every column of the event with this EID, with enotify1 passed as text. It returns
     * true whether or not a row matched, and leaves the database open.
     */
    public boolean updateSimpleEvent( String eid, String uid, String etitle, String etype, String edatentime, String NdateNtime ,String eloc,String enotify1,String enotify2,String repeat ) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(EventCol_1, eid);
        contentValues.put(EventCol_2, uid);
        contentValues.put(EventCol_3, etitle);
        contentValues.put(EventCol_4, etype);
        contentValues.put(EventCol_5, edatentime);
        contentValues.put(EventCol_6, NdateNtime);
        contentValues.put(EventCol_7, eloc);
        contentValues.put(EventCol_8, enotify1);
        contentValues.put(EventCol_9, enotify2);
        contentValues.put(EventCol_10, repeat);
        db.update(TABLE_3, contentValues, "EID=?", new String[]{eid});
        return true;
    }
    /**
     * DISTINCT lists each group once, although the table holds one row per member.
     */
    public Cursor getAllGName() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("select DISTINCT GID from " + TABLE_2, null);
        return res;
    }

    public Cursor getAllGName(String s) {
        SQLiteDatabase db = this.getWritableDatabase();
        // AddGroupbtn treats an empty cursor as meaning the name is free.
        Cursor res = db.rawQuery("select GID from " + TABLE_2 + " where GID=?", new String[]{s});
        return res;
    }


    public Cursor getAllGroupMemName(String groupname) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Column order matters: CreateGroup reads the name at index 0 and the phone at index 1.
        Cursor res = db.rawQuery("select PNAME, PPHONE from " + TABLE_2 + " where GID=?", new String[]{groupname});
        return res;
    }


    public Cursor getAllEName() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("select ETITLE, ETYPE, EID from " + TABLE_3, null);
        return res;
    }

    public Cursor getAllfromEID(String eid) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the first seven columns only and omits the notification and repeat fields.
        Cursor res = db.rawQuery("select EID, UID, ETITLE, ETYPE, EDATEnTime, NdateNtime , ELOC   from " + TABLE_3 + " where EID=?", new String[]{eid});
        return res;
    }

    public Integer deleteData(String gid) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_2, DatabaseHelper.GroupCol_1 + "=?", new String[]{gid});
    }

    /**
     * Matches events by ETYPE equal to the old group name and sets it to the new one; it returns
     * true even when no event matched.
     */
    public boolean updateEventsGroupName(String OldGID, String NewGID) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(EventCol_4, NewGID);

        db.update(TABLE_3, contentValues, "ETYPE=?", new String[]{OldGID});
        return true;
    }

    public Integer deleteEventData(String eid) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the number of events removed, which is 0 for an unknown EID.
        return db.delete(TABLE_3, DatabaseHelper.EventCol_1 + "=?", new String[]{eid});
    }


    /**
     * Same as updateSimpleEvent except that enotify1 is an int, matching the INTEGER column.
     */
    public boolean updateEvent( String eid, String uid, String etitle, String etype, String edatentime, String NdateNtime ,String eloc,int enotify1,String enotify2,String repeat ) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(EventCol_1, eid);
        contentValues.put(EventCol_2, uid);
        contentValues.put(EventCol_3, etitle);
        contentValues.put(EventCol_4, etype);
        contentValues.put(EventCol_5, edatentime);
        contentValues.put(EventCol_6, NdateNtime);
        contentValues.put(EventCol_7, eloc);
        contentValues.put(EventCol_8, enotify1);
        contentValues.put(EventCol_9, enotify2);
        contentValues.put(EventCol_10, repeat);
        db.update(TABLE_3, contentValues, "EID=?", new String[]{eid});
        return true;
    }

    public Cursor retrieveEvent(String s) {
        SQLiteDatabase db = this.getWritableDatabase();
        // select * yields all ten columns in the order given in onCreate, so callers reading by
        // index depend on that order.
        Cursor res = db.rawQuery("select * from " + TABLE_3 + " where EID=?", new String[]{s});
        return res;
    }


}
