/*
 * Holds the name, column names and DDL of the notificationapp table: an integer primary key "_id"
 * from BaseColumns, plus text columns for the package name and the enabled flag. The enabled flag
 * is stored as the strings "1" or "0", and getAvailableColumns returns the same three names that
 * the provider checks projections against.
 */
package com.gallemex.newcarmode.database;

import android.provider.BaseColumns;

public class NotificationAppTable extends Table {


    public static final String TABLE_NAME = "notificationapp";
    /**
     * Because enabled is a TEXT column, filters on it such as NotificationAppHelper.getByEnabled
     * must pass these strings.
     */
    public static final String COLUMN_ENABLED_VALUE_TRUE = "1";
    public static final String COLUMN_ENABLED_VALUE_FALSE = "0";

    /*
     * Availables columns in the table (used on ContentProviders to strict projections to a known status)
     */
    public static String[] getAvailableColumns() {
        return new String[]{
                NotificationAppDbEntry._ID,
                NotificationAppDbEntry.COLUMN_NAME_PACKAGE_NAME,
                NotificationAppDbEntry.COLUMN_NAME_ENABLED
        };
    }

    /*
     * Inner class that defines the table contents
     */
    public static abstract class NotificationAppDbEntry implements BaseColumns {
        public static final String COLUMN_NAME_PACKAGE_NAME = "packageName";
        public static final String COLUMN_NAME_ENABLED = "enabled";

        /**
         * Expands to "CREATE TABLE notificationapp (_id INTEGER PRIMARY KEY,packageName
         * TEXT,enabled TEXT )". TEXT_TYPE brings its own leading space, and packageName has no
         * UNIQUE constraint, so the same package may be stored more than once.
         */
        static final String SQL_CREATE =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        _ID + " INTEGER PRIMARY KEY," +
                        COLUMN_NAME_PACKAGE_NAME + TEXT_TYPE + COMMA_SEP +
                        COLUMN_NAME_ENABLED + TEXT_TYPE +
                        " )";

        static final String SQL_DELETE =
                "DROP TABLE IF EXISTS " + TABLE_NAME;
    }
}
