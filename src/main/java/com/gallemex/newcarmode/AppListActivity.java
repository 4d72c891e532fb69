/*
 * Builds the list of apps that have a launcher activity and hands it to ApplicationAdapter, one
 * tick state per app. For each package, LoadApps reads the stored notification-app rows and uses
 * the first row's enabled value. When a package has no row, it computes a default from the
 * apps_notification_enabled array and saves that default as a new row. So after onCreate every
 * listed package has at least one row.
 */
package com.gallemex.newcarmode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.gallemex.newcarmode.database.NotificationAppTable;
import com.gallemex.newcarmode.dbhelpers.NotificationAppHelper;
import com.gallemex.newcarmode.entries.NotificationAppEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the installed launcher apps, each with a checkbox that chooses whether its notifications
 * are read. ApplicationAdapter stores the ticks.
 */
public class AppListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("New Car Mode", "oncreate app list");

        ListView lstApps = new ListView(this);
        setContentView(lstApps);
        // LoadApps runs on the main thread during onCreate. It queries the package manager and the
        // database, and it may insert rows, all before the list is shown.
        lstApps.setAdapter(new ApplicationAdapter(this, R.layout.list_item_app, LoadApps()));
    }

    private List<AppDetail> LoadApps() {
        PackageManager pm = getPackageManager();
        // A package named in this array starts ticked only while it has no stored row. Once a row
        // exists, the row decides.
        List<String> defaultEnabledPackages = Arrays.asList(getResources().getStringArray(R.array.apps_notification_enabled));
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<AppDetail> apps = new ArrayList<AppDetail>();
        // Each matching launcher activity becomes its own AppDetail. A package with two launcher
        // activities is therefore listed twice, and the second pass finds the row the first pass
        // added.
        for (ResolveInfo resolveInfo : pm.queryIntentActivities(launcherIntent, 0)) {
            String packageName = resolveInfo.activityInfo.packageName;
            ArrayList<NotificationAppEntry> entries = NotificationAppHelper.getNotificationAppEntryList(packageName, this);
            String enabled;
            if (entries != null && entries.size() > 0) {
                // When several rows exist for a package, only the first one counts.
                enabled = entries.get(0).enabled;
            } else {
                // Without a row, ticking the app could not be stored.
                enabled = defaultEnabledPackages.contains(packageName) ? NotificationAppTable.COLUMN_ENABLED_VALUE_TRUE : NotificationAppTable.COLUMN_ENABLED_VALUE_FALSE;
                NotificationAppHelper.add(new NotificationAppEntry(packageName, enabled), this);
            }
            // The enabled string is kept as stored, either the table's TRUE or FALSE value, so the
            // adapter shows the same state the database holds.
            apps.add(new AppDetail(resolveInfo.loadLabel(pm), packageName, resolveInfo.loadIcon(pm), enabled));
        }
        return apps;
    }
}
