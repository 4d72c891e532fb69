/*
 * Exercises NotificationAppHelper's add, count, lookup, update and list methods against the app's
 * real content provider and SQLite database, then calls the provider directly through a
 * ContentResolver for its LIMIT, DISTINCT and by-id URIs and for calls it must refuse. Robolectric
 * gives each test fresh app data, so counts are exact. Lists are compared as compact
 * "package=enabled" strings.
 */
package com.gallemex.newcarmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.gallemex.newcarmode.contentprovider.NotificationAppContentProvider;
import com.gallemex.newcarmode.database.NotificationAppTable.NotificationAppDbEntry;
import com.gallemex.newcarmode.dbhelpers.NotificationAppHelper;
import com.gallemex.newcarmode.entries.NotificationAppEntry;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notification-app store over its content provider and SQLite. */
@RunWith(RobolectricTestRunner.class)
public class NotificationAppHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Content URI of the notification-app table for this package; the provider tests append path
     * segments to it.
     */
    private final String base = NotificationAppContentProvider.getUriString(app.getPackageName());

    /**
     * Joins entries as "package=enabled" separated by spaces; trim drops the trailing space, and
     * an empty list gives "".
     */
    private static String packages(ArrayList<NotificationAppEntry> entries) {
        StringBuilder text = new StringBuilder();
        for (NotificationAppEntry entry : entries) {
            text.append(entry.packageName).append('=').append(entry.enabled).append(' ');
        }
        return text.toString().trim();
    }

    /**
     * Reads the row count and closes the cursor in one step so no query leaves a cursor open.
     */
    private int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void store_addsUpdatesAndFindsEntries() {
        // The returned URI ends with the new row's id, which the lookup by package name must give
        // back.
        Uri added = NotificationAppHelper.add(new NotificationAppEntry("a.app", "1"), app);
        NotificationAppHelper.add(new NotificationAppEntry("b.app", "0"), app);
        assertEquals(2, NotificationAppHelper.getCount(app));
        String id = NotificationAppHelper.getNotificationApp_ID("a.app", app);
        assertEquals(added.getLastPathSegment(), id);
        // An empty package name matches no row, so the lookup returns null instead of an id.
        assertNull(NotificationAppHelper.getNotificationApp_ID("", app));

        // Each update reports one changed row; the second renames the a.app row to c.app and
        // disables it while keeping its id.
        assertEquals(1, NotificationAppHelper.updateEnabled("b.app", "1", app));
        assertEquals(1, NotificationAppHelper.update(id, new NotificationAppEntry("c.app", "0"), app));

        // After the rename no row holds a.app, so the search by that name at the end returns an
        // empty list.
        assertEquals("b.app=1 c.app=0", packages(NotificationAppHelper.getNotificationAppEntryList(null, null, app)));
        assertEquals("b.app=1", packages(NotificationAppHelper.getNotificationAppEntryListByEnabled("1", app)));
        assertEquals("c.app=0", packages(NotificationAppHelper.getNotificationAppEntryListByID(id, app)));
        assertEquals("", packages(NotificationAppHelper.getNotificationAppEntryList("a.app", app)));
    }

    @Test
    public void provider_limitDistinctAndIdUris_andRefusals() {
        NotificationAppHelper.add(new NotificationAppEntry("a.app", "1"), app);
        // The same package is added twice on purpose: three rows, but only two distinct package
        // names.
        NotificationAppHelper.add(new NotificationAppEntry("a.app", "1"), app);
        Uri b = NotificationAppHelper.add(new NotificationAppEntry("b.app", "0"), app);
        ContentResolver resolver = app.getContentResolver();
        String[] packageName = {NotificationAppDbEntry.COLUMN_NAME_PACKAGE_NAME};

        // LIMIT/2 caps the three rows at two, and DISTINCT over the package column folds the two
        // a.app rows into one, leaving a.app and b.app.
        assertEquals(2, count(resolver.query(Uri.parse(base + "/LIMIT/2"), null, null, null, null)));
        assertEquals(2, count(resolver.query(Uri.parse(base + "/DISTINCT/0"), packageName, null, null, null)));
        // The id URI is combined with the extra selection: b.app is disabled, so "enabled = 1"
        // matches nothing and deletes 0; without a selection the row goes, leaving the two a.app
        // rows.
        assertEquals(0, resolver.delete(Uri.parse(base + "/" + b.getLastPathSegment()), NotificationAppDbEntry.COLUMN_NAME_ENABLED + " = ?", new String[]{"1"}));
        assertEquals(1, resolver.delete(Uri.parse(base + "/" + b.getLastPathSegment()), null, null));
        assertEquals(2, NotificationAppHelper.getCount(app));

        // An unknown column, an unmatched path and an insert on an id URI each raise
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(Uri.parse(base), new String[]{"nope"}, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.query(Uri.parse(base + "/other"), null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(Uri.parse(base + "/1"), null));
    }
}
