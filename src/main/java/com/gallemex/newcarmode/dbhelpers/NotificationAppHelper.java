/*
 * Static helpers that read and write notificationapp rows through the provider URI built from the
 * caller's package name, instead of opening the database directly. The getBy* and getAll methods
 * return open cursors, and the CursorLoader methods return loaders that have not yet run. The list
 * methods feed a cursor into getEntryList, which turns rows into NotificationAppEntry objects and
 * closes it. add and the update methods write packageName and enabled, and getNotificationApp_ID
 * looks up an id by package name.
 */
package com.gallemex.newcarmode.dbhelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.loader.content.CursorLoader;

import com.gallemex.newcarmode.contentprovider.NotificationAppContentProvider;
import com.gallemex.newcarmode.database.NotificationAppTable;
import com.gallemex.newcarmode.database.NotificationAppTable.NotificationAppDbEntry;
import com.gallemex.newcarmode.entries.NotificationAppEntry;

import java.util.ArrayList;

public class NotificationAppHelper extends NewCarModeHelper {

    /**
     * Counts every row by running an unfiltered query. Returns 0 when the resolver gives back no
     * cursor, and closes the cursor once it has been counted.
     */
    public static int getCount(Context context) {
        int count = 0;
        String[] projection = new String[]{NotificationAppDbEntry._ID, NotificationAppDbEntry.COLUMN_NAME_PACKAGE_NAME};

        Uri uri = Uri.parse(NotificationAppContentProvider.getUriString(context.getPackageName()));
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            Log.v("", "cantidad de prestamos: " + cursor.getCount());
            count = cursor.getCount();
            cursor.close();
        }

        return count;
    }

    /**
     * The package name is bound as an argument rather than concatenated into the selection. The
     * cursor stays open and must be closed by the caller.
     */
    public static Cursor getByPackageName(String package_name, String sort_order, Context context) {
        String[] availableColumns = NotificationAppTable.getAvailableColumns();

        String selection = NotificationAppDbEntry.COLUMN_NAME_PACKAGE_NAME + " = ?";
        String[] selectionArgs = new String[]{package_name};
        Uri uri = Uri.parse(NotificationAppContentProvider.getUriString(context.getPackageName()));
        Cursor cursor = context.getContentResolver().query(uri, availableColumns, selection, selectionArgs, sort_order);

        return cursor;
    }

    public static Cursor getByEnabled(String enabled, String sort_order, Context context) {
        String[] availableColumns = NotificationAppTable.getAvailableColumns();

        String selection = NotificationAppDbEntry.COLUMN_NAME_ENABLED + " = ?";
        String[] selectionArgs = new String[]{enabled};
        Uri uri = Uri.parse(NotificationAppContentProvider.getUriString(context.getPackageName()));
        Cursor cursor = context.getContentResolver().query(uri, availableColumns, selection, selectionArgs, sort_order);

        return cursor;
    }

    public static Cursor getByID(String notificationApp_ID, String sort_order, Context context) {
        String[] availableColumns = NotificationAppTable.getAvailableColumns();

        String selection = NotificationAppDbEntry._ID + " = ?";
        String[] selectionArgs = new String[]{notificationApp_ID};
        Uri uri = Uri.parse(NotificationAppContentProvider.getUriString(context.getPackageName()));
        Cursor cursor = context.getContentResolver().query(uri, availableColumns, selection, selectionArgs, sort_order);

        return cursor;
    }

    /**
     * Selects the rows whose _id is greater than the given one, not equal to it, and leaves the
     * query to run when the loader starts.
     */
    public static CursorLoader getByNotificationApp_ID(String notificationApp_ID, String sort_order, Context context) {
        String[] availableColumns = NotificationAppTable.getAvailableColumns();
        String selection = NotificationAppDbEntry._ID + " > ?";
        String[] selectionArgs = new String[]{notificationApp_ID};
        Uri uri = Uri.parse(NotificationAppContentProvider.getUriString(context.getPackageName()));
        return new CursorLoader(context, uri, availableColumns, selection, selectionArgs, sort_order);
    }

    public static CursorLoader getAllCursorLoader(String sort_order, String sort_direction, Context context) {
        String[] availableColumns = NotificationAppTable.getAvailableColumns();
        // The default sort is "packageName, _id". A direction is appended only after the last
        // term, so "DESC" yields "packageName, _id DESC" and packageName stays ascending. A
        // caller-given order such as "enabled" with "ASC" becomes "enabled ASC".
        if (sort_order == null || sort_order.equals("")) {
            sort_order = NotificationAppDbEntry.COLUMN_NAME_PACKAGE_NAME + ", " + NotificationAppDbEntry._ID;
        }
        if (sort_direction != null) {
            sort_order += " " + sort_direction;
        }
        Uri uri = Uri.parse(NotificationAppContentProvider.getUriString(context.getPackageName()));
        return new CursorLoader(context, uri, availableColumns, null, null, sort_order);
    }

    /**
     * Same sort building as getAllCursorLoader, but the query runs at once and the cursor is
     * returned open.
     */
    public static Cursor getAll(String sort_order, String sort_direction, Context context) {
        String[] availableColumns = NotificationAppTable.getAvailableColumns();
        if (sort_order == null || sort_order.equals("")) {
            sort_order = NotificationAppDbEntry.COLUMN_NAME_PACKAGE_NAME + ", " + NotificationAppDbEntry._ID;
        }
        if (sort_direction != null) {
            sort_order += " " + sort_direction;
        }
        Uri uri = Uri.parse(NotificationAppContentProvider.getUriString(context.getPackageName()));
        return context.getContentResolver().query(uri, availableColumns, null, null, sort_order);
    }

    public static ArrayList<NotificationAppEntry> getNotificationAppEntryList(String package_name, Context context) {
        return getEntryList(getByPackageName(package_name, null, context));
    }

    public static ArrayList<NotificationAppEntry> getNotificationAppEntryListByEnabled(String enabled, Context context) {
        return getEntryList(getByEnabled(enabled, null, context));
    }

    public static ArrayList<NotificationAppEntry> getNotificationAppEntryListByID(String notificationApp_ID, Context context) {
        return getEntryList(getByID(notificationApp_ID, null, context));
    }

    public static ArrayList<NotificationAppEntry> getNotificationAppEntryList(String sort_order, String sort_direction, Context context) {
        return getEntryList(getAll(sort_order, sort_direction, context));
    }

    /**
     * Returns null when the cursor is null and an empty list when it has no rows, so callers must
     * tell the two apart. Only packageName and enabled are read, so the row id is dropped.
     * getColumnIndexOrThrow throws IllegalArgumentException if either column is missing from the
     * projection. The cursor is always closed here.
     */
    private static ArrayList<NotificationAppEntry> getEntryList(Cursor cursor) {
        ArrayList<NotificationAppEntry> entryList = null;
        if (cursor != null) {
            entryList = new ArrayList<>();
            while (cursor.moveToNext()) {
                entryList.add(new NotificationAppEntry(cursor.getString(cursor.getColumnIndexOrThrow(NotificationAppDbEntry.COLUMN_NAME_PACKAGE_NAME)), cursor.getString(cursor.getColumnIndexOrThrow(NotificationAppDbEntry.COLUMN_NAME_ENABLED))));
            }
            cursor.close();
        }
        return entryList;
    }

    /**
     * Returns the Uri produced by the resolver's insert; an existing row with the same packageName
     * is not checked for first.
     */
    public static Uri add(NotificationAppEntry entry, Context context) {
        ContentValues cv = new ContentValues();
        cv.put(NotificationAppDbEntry.COLUMN_NAME_PACKAGE_NAME, entry.packageName);
        cv.put(NotificationAppDbEntry.COLUMN_NAME_ENABLED, entry.enabled);
        Uri uri = Uri.parse(NotificationAppContentProvider.getUriString(context.getPackageName()));
        return context.getContentResolver().insert(uri, cv);
    }

    /**
     * Matches the row by id and returns the number of rows changed, which is 0 for an unknown id.
     */
    public static int update(String notificationApp_ID, NotificationAppEntry entry, Context context) {
        ContentValues cv = new ContentValues();
        cv.put(NotificationAppDbEntry.COLUMN_NAME_PACKAGE_NAME, entry.packageName);
        cv.put(NotificationAppDbEntry.COLUMN_NAME_ENABLED, entry.enabled);
        String selection = NotificationAppDbEntry._ID + " = ?";
        String[] selectionArgs = new String[]{notificationApp_ID};
        Uri uri = Uri.parse(NotificationAppContentProvider.getUriString(context.getPackageName()));
        return context.getContentResolver().update(uri, cv, selection, selectionArgs);
    }

    /**
     * Changes the enabled flag on every row with this package name, so a duplicate package gives a
     * count above 1.
     */
    public static int updateEnabled(String package_name, String enabled, Context context) {
        ContentValues cv = new ContentValues();
        cv.put(NotificationAppDbEntry.COLUMN_NAME_ENABLED, enabled);
        String selection = NotificationAppDbEntry.COLUMN_NAME_PACKAGE_NAME + " = ?";
        String[] selectionArgs = new String[]{package_name};
        Uri uri = Uri.parse(NotificationAppContentProvider.getUriString(context.getPackageName()));
        return context.getContentResolver().update(uri, cv, selection, selectionArgs);
    }

    /**
     * Returns null for a null or empty name or when no row matches. With duplicate package names,
     * the id of the first row returned is used.
     */
    public static String getNotificationApp_ID(String packageName, Context context) {
        String notificationApp_ID = null;
        if (packageName != null && !packageName.equals("")) {
            Cursor cursor = NotificationAppHelper.getByPackageName(packageName, null, context);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    notificationApp_ID = cursor.getString(cursor.getColumnIndexOrThrow(NotificationAppDbEntry._ID));
                }
                cursor.close();
            }
        }
        return notificationApp_ID;
    }
}
