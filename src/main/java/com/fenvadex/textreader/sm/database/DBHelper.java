/*
 * Stores strings in a SQLite database that holds two single-column TEXT tables, table1 and table2.
 * It offers insert, read-all, clear-all, existence-check and delete operations on them. Each
 * method opens its own database handle from the helper and closes it before returning, so callers
 * hold no connection between calls. Both tables are created on the first open at version 1. The
 * readers return fresh lists with one model object per row, in cursor order.
 */
package com.fenvadex.textreader.sm.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fenvadex.textreader.sm.model.Table1_Model;
import com.fenvadex.textreader.sm.model.Table2_Model;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * File name passed to SQLiteOpenHelper; together with version 1 in the constructor it picks
     * the on-device database that is opened.
     */
    private static String DB_NAME = "textTospeech.db";
    private static final String TABLE_NAME = "table1";
    private static final String KEY_1 = "key1";
    private static final String TABLE_NAME2 = "table2";
    private static final String KEY_2 = "key2";


    public DBHelper(Context context){
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table has one TEXT column and no primary key or unique constraint, so the same
        // string can be stored in several rows.
        String create_table = "CREATE TABLE " + TABLE_NAME +"("
                + KEY_1 + " TEXT" + ")";

        String create_table1 = "CREATE TABLE " + TABLE_NAME2 +"("
                + KEY_2 + " TEXT" + ")";
        db.execSQL(create_table);
        db.execSQL(create_table1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Appends one table1 row holding table1Model.key1; a null key1 is stored as SQL NULL.
     */
    public void insert_table1_data(Table1_Model table1Model){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_1 , table1Model.key1);

        // The returned row id, which is -1 on error, is not checked.
        db.insert(TABLE_NAME,null,values);
        db.close();
    }

    public void insert_table2_data(Table2_Model table2Model){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Table2_Model.key1 is written into column key2; getRecentAlldata reads that column back
        // into the same field.
        values.put(KEY_2 , table2Model.key1);

        db.insert(TABLE_NAME2,null,values);
        db.close();
    }

    /**
     * Reads every table1 row into a new Table1_Model; an empty table gives an empty list, not
     * null.
     */
    public ArrayList<Table1_Model> getAlldata(){
        ArrayList<Table1_Model> list = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from table1" , null);

        // moveToFirst is false for an empty result, so the loop is skipped; otherwise rows are
        // walked until isAfterLast.
        if (cursor.moveToFirst()){
            while (!cursor.isAfterLast()){
                Table1_Model table1Model = new Table1_Model();
                table1Model.key1 = cursor.getString(cursor.getColumnIndex(KEY_1));

                list.add(table1Model);
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();

        return list;
    }

    /**
     * Same walk as getAlldata but over table2; only key1 is filled, so ID and isSelected keep
     * their defaults of null and false.
     */
    public ArrayList<Table2_Model> getRecentAlldata(){
        ArrayList<Table2_Model> list = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from table2" , null);

        if (cursor.moveToFirst()){
            while (!cursor.isAfterLast()){
                Table2_Model table2Model = new Table2_Model();
                table2Model.key1 = cursor.getString(cursor.getColumnIndex(KEY_2));

                list.add(table2Model);
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();

        return list;
    }

    /**
     * Empties table1 but keeps the table, so later inserts still work.
     */
    public void deleteAllHistory() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("delete from table1");
        db.close();
    }

    public void deleteAllRecentFiles() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("delete from table2");
        db.close();
    }

    /**
     * Returns true when at least one table2 row has key2 equal to key. The key is passed as a
     * bound parameter, so its text is not parsed as SQL. Any exception is logged and reported as
     * false, the same result as not found.
     */
    public boolean checkIfRecordExist(String key){
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Log.d("sql", "");
            Cursor cursor = db.rawQuery("SELECT * FROM table2 WHERE key2=?", new String[]{key});
            // Only the presence of a first row is checked, so duplicate rows still give true.
            if (cursor.moveToFirst()) {
                // Record Found
                cursor.close();
                db.close();
                Log.d("Record  Already Exists", "Table is:table2 ColumnName:key2");
                return true;
            } else {
                Log.d("New Record  ", "Table is:table2 ColumnName:key2 Column Value:" + key);
                cursor.close();
                db.close();
            }
        }catch (Exception e){
            Log.d("Exception occured", "Exception occured "+e);

        }
        return false;
    }



    // The argument is used as a raw WHERE clause
    public void deleteEntry(String whereClause) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("delete from table2 where "+whereClause);
        db.close();
    }


    /**
     * Removes every table2 row whose key2 equals key; because the column is not unique, all
     * duplicates are deleted in one call. The key is bound, not concatenated into the SQL.
     */
    public void deleteRecentFile(String key){
        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL("DELETE FROM table2 WHERE key2=?", new Object[]{key});
        database.close();
    }

}
