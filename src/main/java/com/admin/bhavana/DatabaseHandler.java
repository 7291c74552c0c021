/*
 * Opens the SQLite database offlineData at version 1, with a single table, records, holding an
 * auto-numbered id and a text payload per row. SQLiteOpenHelper calls onCreate when the database
 * is first made. deleteAll empties the table and closes the connection it opened.
 */
package com.admin.bhavana;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// The app's local store of the records kept while offline, until they are uploaded.
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "offlineData";
    private static final int DATABASE_VERSION = 1;
    public static final String TABLE_RECORDS = "records";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_RECORDS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored row.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECORDS);
        onCreate(db);
    }

    public void deleteAll() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_RECORDS, null, null);
        db.close();
    }
}
