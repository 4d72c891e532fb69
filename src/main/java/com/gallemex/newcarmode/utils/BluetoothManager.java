/*
 * Reports whether Bluetooth is on, returning false when the device has no Bluetooth adapter at
 * all.
 */
package com.gallemex.newcarmode.utils;

import android.bluetooth.BluetoothAdapter;

public class BluetoothManager {

    public static boolean isBluetoothEnabled(){

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled());
    }
}
