/*
 * Creates the notification-app table when the database is first built, while an upgrade only logs
 * the two versions when the new one is higher and leaves the schema untouched.
 */
package com.gallemex.newcarmode.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class NewCarModeContract {

    public static void onCreate(SQLiteDatabase db) {
    	db.execSQL(NotificationAppTable.NotificationAppDbEntry.SQL_CREATE);
    }
    
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion > oldVersion) {

			Log.v("New car mode", "newVersion > oldVersion: " + newVersion + ", " + oldVersion);
		}
    }
}
