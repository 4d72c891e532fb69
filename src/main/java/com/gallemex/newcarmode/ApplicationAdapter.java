/*
 * Binds a list of AppDetail rows to reused item views and turns each checkbox toggle into a saved
 * enabled flag. Before getView sets a checkbox's state, it tags the box with a marker string so
 * the listener ignores that change. It then replaces the tag with a Hashtable that holds the
 * package name and the list position. On a user toggle, the listener reads that Hashtable, updates
 * the row's flag in the shared list and calls saveEnabled. saveEnabled writes through
 * NotificationAppHelper and, while CarModeService is running, also pushes the new status to the
 * service.
 */
package com.gallemex.newcarmode;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallemex.newcarmode.dbhelpers.NotificationAppHelper;
import com.gallemex.newcarmode.utils.Views;

import java.util.Hashtable;
import java.util.List;

public class ApplicationAdapter extends ArrayAdapter<AppDetail> {

    // Usados para el Hashtable que se asigna al Tag del checkbox
    public static final String TAG_APPLIST_POSITION= "appListPosition";
    public static final String TAG_PACKAGE_NAME= "packageName";

    // Tag que usamos en OnCheckedChange cuando el evento es disparado por el code y no por el usuario
    private static String TAG_NO_CHECKED_CHANGED = "nocheckedchanged";

    private Context context;
    private PackageManager packageManager;

    /**
     * This is the same list that is passed to the superclass; the listener changes its AppDetail
     * objects in place, so the caller's list sees every toggle.
     */
    private List<AppDetail> appsList = null;

    public ApplicationAdapter(Context context, int textViewResourceId, List<AppDetail> appsList) {
        super(context, textViewResourceId, appsList);
        this.context = context;
        this.appsList = appsList;
        packageManager = context.getPackageManager();
    }

    @Override
    public int getCount() {
        return ((null != appsList) ? appsList.size() : 0);
    }

    @Override
    public AppDetail getItem(int position) {
        return ((null != appsList) ? appsList.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;

        if (null == view) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.list_item_app, null);

            holder = new ViewHolder();
            holder.icon = view.findViewById(R.id.item_app_icon);
            holder.label = view.findViewById(R.id.item_app_label);
            holder.name = view.findViewById(R.id.item_app_name);
            holder.enabled = view.findViewById(R.id.chkEnabled);

            // The listener is attached only when a view is inflated, and recycled views reuse it
            // for other rows, so it must find the current row from the tag rather than capture a
            // position.
            holder.enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A null tag or the marker string means getView is calling setChecked, not the
                    // user, so nothing is saved.
                    if (buttonView.getTag() != null && !buttonView.getTag().toString().equals(TAG_NO_CHECKED_CHANGED)) {
                        String packageName = Views.getIdFromHashtableTag(buttonView.getTag(), TAG_PACKAGE_NAME);
                        String positionAppList = Views.getIdFromHashtableTagAllow0(buttonView.getTag(), TAG_APPLIST_POSITION);

                        if (positionAppList != null) {
                            // Example: a tag of {packageName=com.example.app, appListPosition=3}
                            // sets appsList item 3 to "1" when checked and saves "1" for
                            // com.example.app.
                            AppDetail appDetail = appsList.get(Integer.parseInt(positionAppList));
                            appDetail.enabled = isChecked?"1":"0";
                            saveEnabled(packageName, isChecked);
                        }
                    }
                }
            });

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        AppDetail appDetail = appsList.get(position);

        if (null != appDetail) {

            holder.label.setText(appDetail.label);
            holder.name.setText(appDetail.name);
            holder.icon.setImageDrawable(appDetail.icon);
            holder.enabled.setTag(TAG_NO_CHECKED_CHANGED);  // Seteamos un TAG para que no salte el onChecked
            holder.enabled.setChecked(appDetail.enabled.equals("1"));

            // The tag is set after setChecked so later user toggles see the Hashtable instead of
            // the marker; position+"" makes the string that the listener parses back with
            // Integer.parseInt.
            holder.enabled.setTag(getIdsHashTable(appDetail.name.toString(), position+""));

        }

        return view;
    }

    static class ViewHolder {
        public TextView label;
        public TextView name;
        public ImageView icon;
        public CheckBox enabled;
    }


    /**
     * Persists the flag as "1" or "0", and notifies CarModeService only when isRunning reports
     * true.
     */
    public void saveEnabled(String packageName, boolean enable) {
        NotificationAppHelper.updateEnabled(packageName, enable?"1":"0", getContext());

        if (CarModeService.isRunning()) {
            CarModeService.updateNotificationAppStatus(packageName ,  enable?"1":"0");
        }
    }


    // Setea los Hashtables que pondremos como Tag
    public Hashtable<String, String> getIdsHashTable(String idPackageName, String idPosition) {
        Hashtable<String, String> ht = new Hashtable<String, String>();
        ht.put(TAG_PACKAGE_NAME, idPackageName);
        ht.put(TAG_APPLIST_POSITION, idPosition);

        return ht;
    }

}
