/*
 * Base for content providers over one NewCarModeDbHelper. The create method must run before any
 * query, insert, delete or update, because each of them uses the helper field. Every write
 * notifies observers of the given uri after the change. The cursor from query is registered on
 * that uri, so its observers hear of later writes. The subclass supplies the table name and the id
 * clause.
 */
package com.gallemex.newcarmode.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.gallemex.newcarmode.database.NewCarModeDbHelper;

import java.util.Arrays;

/**
 * Runs a subclass's queries on the app's SQLite database and notifies the observers of the uri.
 * The subclass matches the uri and names the table; an id clause is ANDed with the selection.
 */
public abstract class NewCarModeContentProvider extends ContentProvider {

    /**
     * Null until create() runs; each data method dereferences it.
     */
    private NewCarModeDbHelper database;

    protected boolean create() {
        database = new NewCarModeDbHelper(getContext());
        return true;
    }

    /**
     * A null projection asks for every column.
     */
    protected void checkColumns(String[] projection, String[] availableColumns) {
        // One unknown column rejects the whole projection. For example, {"_id","x"} checked
        // against {"_id","name"} throws, while {"_id"} passes.
        if (projection != null && !Arrays.asList(availableColumns).containsAll(Arrays.asList(projection))) {
            throw new IllegalArgumentException("Unknown columns in projection: " + Arrays.toString(projection));
        }
    }

    /**
     * groupBy and limit are passed through, while the having clause is always null.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, String table, String groupBy, String limit, boolean distinct) {
        Cursor cursor = database.getReadableDatabase().query(distinct, table, projection, selection, selectionArgs, groupBy, null, sortOrder, limit);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    public Uri insert(Uri uri, ContentValues values, String basePath, String table) {
        // SQLiteDatabase.insert returns -1 when the row cannot be inserted. The returned uri then
        // ends in -1, and observers are still notified.
        long id = database.getWritableDatabase().insert(table, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    public int delete(Uri uri, String selection, String[] selectionArgs, String basePath, String idClause) {
        // In delete and update, basePath is used as the table name. When where() returns null,
        // SQLite applies the statement to every row of that table.
        int rows = database.getWritableDatabase().delete(basePath, where(idClause, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs, String basePath, String idClause) {
        int rows = database.getWritableDatabase().update(basePath, values, where(idClause, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }

    /**
     * Joins the id clause and the caller's selection. For example, "_id=5" with "enabled=?" gives
     * "_id=5 AND (enabled=?)". The parentheses stop an OR inside the selection from escaping the
     * id test.
     */
    private static String where(String idClause, String selection) {
        if (TextUtils.isEmpty(selection)) {
            return idClause;
        }
        // With a non-empty selection and no id clause, the selection is used alone.
        return idClause == null ? selection : idClause + " AND (" + selection + ")";
    }
}
