/*
 * Receives SoundPool load-complete callbacks and writes a debug log line for each one, whatever
 * the load status.
 */
package com.gallemex.newcarmode.utils;

import android.annotation.SuppressLint;
import android.media.SoundPool;
import android.util.Log;

@SuppressLint("NewApi")
public class AlertSoundPool implements SoundPool.OnLoadCompleteListener {

	@Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
    	
		Log.d("12345", "Sound for Alert Loaded");
    }
}
