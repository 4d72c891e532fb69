/*
 * Robolectric test of choosing which apps' notifications are read. It registers three fake
 * launcher apps in the shadowed package manager and seeds one stored row. It then opens
 * AppListActivity and checks the ticks shown and the rows created for unseeded apps. Next it
 * clicks two checkboxes and checks that the stored values flip. Last, it checks that a car mode
 * already running under ServiceHost speaks a notification only from the app that is now ticked.
 */
package com.gallemex.newcarmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.gallemex.newcarmode.dbhelpers.NotificationAppHelper;
import com.gallemex.newcarmode.entries.NotificationAppEntry;
import com.gallemex.newcarmode.utils.Constants;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Choosing the apps whose notifications are read. */
@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {

    /**
     * Shared by install and stored, so the activity and the test see the same package manager and
     * database.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each ResolveInfo is registered for the same launcher intent that LoadApps queries, so the
     * activity lists it. nonLocalizedLabel lets loadLabel return the label without resources.
     */
    private void install(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = label;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);
    }

    /**
     * Matches on item_app_name, which holds the package name here. Only child views already laid
     * out are searched, and an unlisted package fails the test.
     */
    private View row(ListView list, String packageName) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.item_app_name)).getText().toString().equals(packageName)) {
                return row;
            }
        }
        throw new AssertionError(packageName + " not listed");
    }

    /**
     * Reads the first stored row, as LoadApps does with entries.get(0).
     */
    private String stored(String packageName) {
        return NotificationAppHelper.getNotificationAppEntryList(packageName, app).get(0).enabled;
    }

    @Test
    public void appList_showsInstalledAppsWithTheirState_andStoresTicks() {
        install("com.whatsapp", "WhatsApp");
        install("com.example.chat", "Chat");
        install("com.example.other", "Other");
        // com.example.chat gets a stored "0" before the activity opens, so its state comes from
        // this row and not from the default array.
        NotificationAppHelper.add(new NotificationAppEntry("com.example.chat", "0"), app);

        AppListActivity activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
        // Runs pending main-looper work so the ListView lays out its rows before they are
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        // The ListView is the only child of the content view because AppListActivity passes it
        // straight to setContentView.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        View whatsapp = row(list, "com.whatsapp");
        assertEquals("WhatsApp", ((TextView) whatsapp.findViewById(R.id.item_app_label)).getText().toString());
        // com.whatsapp has no stored row yet and still shows ticked, so its state comes from the
        // default-enabled array.
        assertTrue(((CheckBox) whatsapp.findViewById(R.id.chkEnabled)).isChecked());
        assertFalse(((CheckBox) row(list, "com.example.chat").findViewById(R.id.chkEnabled)).isChecked());
        assertFalse(((CheckBox) row(list, "com.example.other").findViewById(R.id.chkEnabled)).isChecked());
        // apps with no row get one, so that ticking them can be stored
        assertEquals("1", stored("com.whatsapp"));
        // com.example.other is not ticked by default, so its new row holds "0".
        assertEquals("0", stored("com.example.other"));

        // The car mode is started before the clicks, so the later checks show it picking up the
        // new ticks while running rather than at its start.
        ServiceHost host = new ServiceHost();
        ((CheckBox) row(list, "com.example.other").findViewById(R.id.chkEnabled)).performClick();
        ((CheckBox) whatsapp.findViewById(R.id.chkEnabled)).performClick();
        // Each click flips the stored value: com.example.other goes from 0 to 1 and com.whatsapp
        // from 1 to 0.
        assertEquals("1", stored("com.example.other"));
        assertEquals("0", stored("com.whatsapp"));

        // the running car mode follows at once
        host.setPreference(Constants.PREFERENCES_KEY_READ_NOTIFICATIONS, true);
        host.notify("posted", "com.example.other", "Eve", "hi");
        host.notify("posted", "com.whatsapp", "Bob", "hello");
        // Only the notification from the newly ticked app is spoken; the one from the unticked app
        // is dropped.
        assertEquals(Collections.singletonList("Notification: Eve: hi"), host.spoken());
        // Stops the service so it does not run on into other tests.
        host.service.destroy();
    }
}
