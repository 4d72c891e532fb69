/*
 * Switches this app's manifest components on or off at runtime through PackageManager component
 * settings, given a component class and the stored context. Each change first calls isEnabled and
 * writes only when that check calls for it. DONT_KILL_APP keeps the running process alive across
 * the switch.
 */
package com.gallemex.newcarmode.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class BroadcastReceiverManager {

    private Context context;

    public BroadcastReceiverManager(Context context){
        this.context = context;
    }

    public boolean isEnabled(Class<?> broadcastReceiver){

        ComponentName receiver = new ComponentName(context, broadcastReceiver);
        // The default state counts as not enabled here, whatever the manifest declares.
        return (context.getPackageManager().getComponentEnabledSetting(receiver) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    public void enableBroadcastReceiver(Class<?> broadcastReceiverClass) {

        // Because the default state counts as not enabled, this writes an explicit ENABLED even
        // for receivers that the manifest already enables.
        if (!isEnabled(broadcastReceiverClass)){

            ComponentName receiver = new ComponentName(context, broadcastReceiverClass);
            PackageManager pm = context.getPackageManager();

            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    public void disableBroadcastReceiver(Class<?> broadcastReceiverClass) {

        // A receiver still in its default state reads as not enabled and is skipped, so a disable
        // takes effect only after an explicit enable.
        if (isEnabled(broadcastReceiverClass)){

            ComponentName receiver = new ComponentName(context, broadcastReceiverClass);
            PackageManager pm = context.getPackageManager();

            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    public void Destroy() {

    }
}
