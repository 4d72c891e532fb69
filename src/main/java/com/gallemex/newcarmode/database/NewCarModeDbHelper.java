/*
 * Opens the "NewCarMode.sqlite" database at version 1 and passes creation and upgrades to
 * NewCarModeContract.
 */
package com.gallemex.newcarmode.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NewCarModeDbHelper extends SQLiteOpenHelper {

	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on existing installs.
	 */
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "NewCarMode.sqlite";

	public NewCarModeDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public void onCreate(SQLiteDatabase db) {
		NewCarModeContract.onCreate(db);

	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		NewCarModeContract.onUpgrade(db, oldVersion, newVersion);
	}

	/**
	 * A downgrade goes through onUpgrade, where newVersion > oldVersion is false, so it neither
	 * logs nor changes anything.
	 */
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onUpgrade(db, oldVersion, newVersion);
	}
}
