package com.gallemex.newcarmode.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gallemex.newcarmode.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Utilities for requesting permissions and handling the permission result dialogs.
 */
public class Permissions{

    //region Inner class
    public interface IPermissions
    {
        /**
         * Both callbacks are reached by casting the Activity passed to Permissions, so that
         * Activity must implement this interface or a ClassCastException is thrown.
         */
        void permissionOk(int code); // Permission granted callback
        void canceledPermissionDialog(int code); // Permission denied (or dialog dismissed) callback
    }

    /**
     * Pairs a permission name with the text listed for it in the explanation dialog.
     */
    public static class PermissionPair {
        protected String mPermissionName;
        protected String mPermissionDesc;

        public PermissionPair(String permissionName, String permissionDesc) {
            mPermissionName = permissionName;
            mPermissionDesc = permissionDesc;
        }
    }
    //endregion Inner class

    //region Methods
    /**
     * Requests the permissions required for the application to run with the specified request code.
     * @param context Current context.
     * @param code Request code.
     * @return True if permissions are requested, false if all permissions are already granted.
     */
    public static boolean askForPermissions(final Activity context, final int code)
    {
        // With a null list, the built-in set is used: phone-state and, from API 26, answer-calls
        // when the device reports any telephony support, plus READ_CONTACTS.
        return askForPermissions(context, code, null);
    }

    /**
     * Requests the specified permissions and permission descriptions with the specified request code.
     * If other permissions are already granted they will be ignored.
     * @param context Current context.
     * @param code Request code.
     * @param permissionList The list with selected permissions and descriptions to ask on permission dialog.
     * @return True if permissions are requested, false if are already granted.
     */
    public static boolean askForPermissions(final Activity context, final int code, ArrayList<PermissionPair> permissionList)
    {
        // permissionsList receives every permission not yet granted; permissionsDescriptionList
        // only those where addPermission returned false, that is, missing with no rationale
        // recommended by the system.
        final List<String> permissionsList = new ArrayList<>();
        List<String> permissionsDescriptionList = new ArrayList<>();
        final Activity activity = context;

        if (permissionList != null) {
            for (int i = 0; i < permissionList.size(); i++) {
                if (!addPermission(context, permissionsList, permissionList.get(i).mPermissionName)) {
                    permissionsDescriptionList.add(permissionList.get(i).mPermissionDesc);
                }
            }
        } else {
            //ENABLE TELEPHONY PERMISSION
            boolean phone_support = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY) || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY_CDMA) || ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

            if (phone_support) {
                if (!addPermission(context, permissionsList, Manifest.permission.READ_PHONE_STATE))
                    permissionsDescriptionList.add(context.getString(R.string.read_phone_state));
                // ANSWER_PHONE_CALLS exists from API 26, so it is never requested below that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!addPermission(context, permissionsList, Manifest.permission.ANSWER_PHONE_CALLS))
                        permissionsDescriptionList.add(context.getString(R.string.answer_phone_calls));
                }
            }

            //ENABLE CONTACTS/PHONEPERMISSION
            if (!addPermission(context, permissionsList, Manifest.permission.READ_CONTACTS))
                permissionsDescriptionList.add(context.getString(R.string.read_contacts));
        }

        // When nothing is missing there is no dialog and no callback at all; the caller only gets
        // false.
        if (permissionsList.size() > 0)
        {
            // With descriptions, the system request runs only after OK; Cancel reports
            // canceledPermissionDialog instead.
            if(permissionsDescriptionList.size() > 0)
            {
                // For example, descriptions A, B and C give the prefix text followed by " A, B,
                // C".
                String message = context.getString(R.string.you_need_to_grant_access_to) + " " + permissionsDescriptionList.get(0);
                for(int i = 1; i < permissionsDescriptionList.size(); i++)
                    message += ", " + permissionsDescriptionList.get(i);
                showMessageOKCancel(context, message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]),
                                        code);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((IPermissions)context).canceledPermissionDialog(code);
                            }
                        });
                // Returns true before the user answers; the request itself happens later, from the
                // OK listener.
                return true;
            }

            // Every missing permission is requested, including those that added no description.
            ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]), code);
            return true;
        }

        return false;
    }

    /**
     * Handles permission result checking if permissions have been granted and calling back to the IPermissions class.
     * Has to be called from onRequestPermissionsResult.
     * @param activity Activity.
     * @param code Request code.
     * @param permissions List of permissions.
     * @param results List of resulting permissions.
     */
    public static void onRequestPermissionsResult(Activity activity, int code, String permissions[], int[] results)
    {
        // An interrupted request returns empty arrays and is reported as denied.
        boolean permissionsAllowed = permissions.length > 0;

        // Stops at the first result that is not granted. results must be at least as long as
        // permissions.
        for(int index = 0; index < permissions.length && permissionsAllowed; index++) {
            permissionsAllowed = results[index] == PackageManager.PERMISSION_GRANTED;
        }

        if(permissionsAllowed) {
            ((IPermissions)activity).permissionOk(code);
        } else {
            // When Permission is denied by user continue app functionality must be here
            Toast.makeText(activity, activity.getString(R.string.some_permission_is_denied), Toast.LENGTH_SHORT).show();
            ((IPermissions)activity).canceledPermissionDialog(code);
        }
    }
    //endregion

    //region Private methods
    /**
     * Generates a dialog with the message and the OK and CANCEL buttons with the corresponding listeners.
     * @param context Current context.
     * @param message Message for the dialog.
     * @param okListener Listener for ok button.
     * @param cancelListener Listener for cancel button.
     */
    private static void showMessageOKCancel(final Activity context, String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        // The dialog keeps its default cancelable state, so dismissing it with Back calls neither
        // listener and neither IPermissions callback fires.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, cancelListener)
                .create()
                .show();
    }

    /**
     * Adds the permission to the specified list if it is not granted.
     * @param context Current context.
     * @param permissionsList List of permissions.
     * @param permission Permission to add.
     * @return True if the permission is granted or a rationale should be shown, false otherwise.
     */
    private static boolean addPermission(Activity context, List<String> permissionsList, String permission) {
        // Returns true both when already granted and when missing with a rationale recommended;
        // false only when missing with no rationale.
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!ActivityCompat.shouldShowRequestPermissionRationale(context, permission))
                return false;
        }
        return true;
    }

    /**
     * Checks if the specified permission is granted.
     * @param context Current context.
     * @param permissionName The permission name.
     * @return True if permission is granted, false otherwise.
     */
    public static boolean permissionIsGranted(Context context, String permissionName) {
        return ContextCompat.checkSelfPermission(context, permissionName) == PackageManager.PERMISSION_GRANTED;
    }
    //endregion
}
