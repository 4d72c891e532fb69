package com.gallemex.newcarmode.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Activities utils manager.
 */
public class ActivityManager
{
    /**
     * Starts the activity of the intent when one handles it.
     * @param context Current context.
     * @param intent The intent to start.
     * @return True if an activity was started, false if none handles the intent.
     */
    public static boolean Start(Context context, Intent intent) {
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }
}
