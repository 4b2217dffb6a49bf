/*
 * Stores messages with a title, body and date in a SQLite table named Messages and reads them back
 * ordered by date, newest first, as MessageItem objects. The helper opens the file named by
 * DB_NAME at DB_VERSION. Because onCreate and onUpgrade change no schema, createMessageTable must
 * run before insertMessages or readMessages use the table. Both of those methods get a connection
 * from getWritableDatabase and close it before returning.
 */
package com.cyvivia.projects.testit.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DatabaseHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "Testit_db";

    public static final String DB_NAME = "books.sqlite";


    public static final int DB_VERSION = 1;
    private boolean upgradeDb = false;

    // Messages table name
    private static String TABLE_MESSAGES;
    private Context context;

    /**
     * This initializer runs just after the superclass constructor, so creating a handler already
     * opens the database, firing onCreate when the file is new and onOpen each time.
     */
    private SQLiteDatabase db = this.getWritableDatabase();

    public DatabaseHandler(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }


    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        this.db = db;
        Log.i("Constraints", "onCreate db");
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("Constraints", "onUpgrade db");
        // The onOpen that follows an upgrade within the same open clears this again, so the flag
        // is true only between those two callbacks.
        upgradeDb = true;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        Log.i("Constraints", "onOpen db");
        if (upgradeDb) {
            upgradeDb = false;
        }
    }

    public void createMessageTable() {
        // IF NOT EXISTS makes repeated calls harmless. Every column but id is text, so
        // readMessages orders date as strings; for example, "9" comes ahead of "10" in descending
        // order.
        String CREATE_MESSAGES_TABLE = "CREATE TABLE IF NOT EXISTS "
                + "Messages (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,"
                + "title VARCHAR ," + "body VARCHAR ,"
                + "date VARCHAR )";

        this.getWritableDatabase().execSQL(CREATE_MESSAGES_TABLE);
    }


    public void insertMessages(String title, String body, String date) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("body", body);
        values.put("date", date);

        // Reopens the connection that an earlier insert or read on this instance closed.
        db = this.getWritableDatabase();
        db.insert("Messages", null, values);
        db.close(); // Closing database connection
        Log.e("addDailyNote", "ok");
    }

    public ArrayList<MessageItem> readMessages() {

        ArrayList<MessageItem> arrayMessages = new ArrayList<>();

        db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from Messages order by date desc", null);

        Log.e("cursor.getCount()", "A" + cursor.getCount());

        // An empty table makes moveToFirst return false, so the method returns an empty list
        // rather than null.
        if (cursor.moveToFirst()) {
            do {
                arrayMessages.add(
                        new MessageItem(
                                cursor.getString(cursor.getColumnIndex("title")),
                                cursor.getString(cursor.getColumnIndex("body")),
                                cursor.getString(cursor.getColumnIndex("date"))
                        )
                );
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close(); // Closing database connection
        return arrayMessages;
    }

}
