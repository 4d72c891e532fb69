package com.gallemex.newcarmode.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.gallemex.newcarmode.CarModeService;
import com.gallemex.newcarmode.utils.Constants;

/**
 * Enabled by CarModeService while it runs. An added or removed package makes the service reload
 * its notification-app entries.
 */
public class PackageChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.v(Constants.DEBUG_LOG_TAG, "PackageChangeReceiver onReceive: " + intent.getAction());

        Intent serviceIntent = new Intent(context, CarModeService.class);
        serviceIntent.putExtra(Constants.RECEIVED_PACKAGE_CHANGED_TAG, intent.getData().getSchemeSpecificPart());
        context.startService(serviceIntent);
    }
}
