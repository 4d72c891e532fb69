/*
 * Serves the notificationapp table through a content provider whose authority is the app's package
 * name plus AUTHORITY, so each installed package answers only on its own URI. Each of query,
 * insert, delete and update builds a fresh UriMatcher from the incoming URI's own authority, maps
 * the path to one of four route codes, and hands the call on to the inherited
 * NewCarModeContentProvider method together with the base path. query turns a route into limit or
 * distinct flags. delete and update turn the ID route into an "_id=<n>" clause. insert accepts
 * only the bare table path, and an unknown path throws IllegalArgumentException in all four.
 */
package com.gallemex.newcarmode.contentprovider;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.gallemex.newcarmode.database.NotificationAppTable;

public class NotificationAppContentProvider extends NewCarModeContentProvider {

    final String DEBUG_TAG = this.getClass().getSimpleName();

    public static final String BASE_PATH = "notificationapp";
    /**
     * Evaluates to "database.notificationapp.contentprovider", which is only the suffix of the
     * real authority; getUriString puts the package name in front of it.
     */
    public static final String AUTHORITY = "database." + BASE_PATH + ".contentprovider";

    private static final String TABLE_NAME = BASE_PATH;
    private static final String COLUMN_ID = NotificationAppTable.NotificationAppDbEntry._ID;

    private static final int NOTIFICATIONAPPS = 10;
    private static final int NOTIFICATIONAPP_ID = 20;
    private static final int NOTIFICATIONAPP_LIMIT = 30;
    private static final int NOTIFICATIONAPP_DISTINCT = 40;

    public static String getUriString(String package_name) {
        return "content://" + package_name + "." + NotificationAppContentProvider.AUTHORITY + "/" + BASE_PATH;
    }

    public NotificationAppContentProvider() {
    }

    @Override
    public boolean onCreate() {
        return super.create();
    }

    private UriMatcher getUriMatcher(Uri URI) {
        String URI_string = URI.toString().replace("content://", "");
        int index = URI_string.indexOf("/" + BASE_PATH);
        if (index >= 0) {
            URI_string = URI_string.substring(0, index);
        }
        UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sURIMatcher.addURI(URI_string, BASE_PATH, NOTIFICATIONAPPS);
        sURIMatcher.addURI(URI_string, BASE_PATH + "/#", NOTIFICATIONAPP_ID);
        // "#" matches only digits, so "notificationapp/LIMIT/10" matches here, while
        // "notificationapp/LIMIT" or a non-numeric tail gets NO_MATCH and the caller's default
        // branch throws.
        sURIMatcher.addURI(URI_string, BASE_PATH + "/LIMIT/#", NOTIFICATIONAPP_LIMIT);
        sURIMatcher.addURI(URI_string, BASE_PATH + "/DISTINCT/#", NOTIFICATIONAPP_DISTINCT);
        return sURIMatcher;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        UriMatcher sURIMatcher = getUriMatcher(uri);
        String basePath = BASE_PATH;
        String[] available_columns = NotificationAppTable.getAvailableColumns();
        // The projection is checked against the table's three known columns before any routing, so
        // a bad column fails even on a valid path.
        checkColumns(projection, available_columns);

        boolean distinct = false;
        String limit = null;
        String groupby = null;

        switch (sURIMatcher.match(uri)) {
            case NOTIFICATIONAPPS:
                groupby = null;
                break;
            case NOTIFICATIONAPP_LIMIT:
                // For ".../notificationapp/LIMIT/10" the last segment is "10", which is passed on
                // as the row limit.
                limit = uri.getLastPathSegment() + "";
                break;
            case NOTIFICATIONAPP_ID:
                groupby = COLUMN_ID + "=" + uri.getLastPathSegment();
                break;
            case NOTIFICATIONAPP_DISTINCT:
                // The number in a DISTINCT path is matched but never read; only the flag is set.
                distinct = true;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return super.query(uri, projection, selection, selectionArgs, sortOrder, basePath, groupby, limit, distinct);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        UriMatcher sURIMatcher = getUriMatcher(uri);
        String basePath = BASE_PATH;
        String table_name = TABLE_NAME;

        // Only the bare table path may insert; an ID, LIMIT or DISTINCT path throws.
        switch (sURIMatcher.match(uri)) {
            case NOTIFICATIONAPPS:
                table_name = NotificationAppTable.TABLE_NAME;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return super.insert(uri, values, basePath, table_name);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        UriMatcher sURIMatcher = getUriMatcher(uri);
        String basePath = BASE_PATH;
        String id;

        switch (sURIMatcher.match(uri)) {
            case NOTIFICATIONAPPS:
                id = null;
                break;
            case NOTIFICATIONAPP_ID:
                // For ".../notificationapp/7" this builds "_id=7", which is passed on alongside
                // the caller's own selection.
                id = COLUMN_ID + "=" + uri.getLastPathSegment();
                break;
            case NOTIFICATIONAPP_LIMIT:
                id = null;
                break;
            case NOTIFICATIONAPP_DISTINCT:
                id = null;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return super.delete(uri, selection, selectionArgs, basePath, id);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        UriMatcher sURIMatcher = getUriMatcher(uri);
        String basePath = BASE_PATH;

        String id;
        switch (sURIMatcher.match(uri)) {
            case NOTIFICATIONAPPS:
                id = null;
                break;
            case NOTIFICATIONAPP_ID:
                id = COLUMN_ID + "=" + uri.getLastPathSegment();
                break;
            case NOTIFICATIONAPP_LIMIT:
                id = null;
                break;
            case NOTIFICATIONAPP_DISTINCT:
                id = null;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Observers are notified before the update runs, so they are told even when no row changes
        // or the update fails.
        getContext().getContentResolver().notifyChange(uri, null);

        return super.update(uri, values, selection, selectionArgs, basePath, id);
    }
}
