/*
 * Turns a status broadcast into a launch of the main activity, forwarding the log message and,
 * when present, the log extra. Only intents whose action is CAR_MODE_SERVICE_STATUS_RECEIVED and
 * that carry extras are handled; anything else is ignored.
 */
package com.gallemex.newcarmode.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gallemex.newcarmode.utils.Constants;

public class CarModeServiceReceiver extends  BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Check the action of the received Intent.
        String intentType = intent.getAction();

        if(intentType.equals(Constants.CAR_MODE_SERVICE_STATUS_RECEIVED)){

            Bundle extras = intent.getExtras();

            if(extras!=null) {

                String logMessage = extras.getString(Constants.CAR_MODE_SERVICE_LOG_MESSAGE);

                String logExtra = "";
                if(extras.containsKey(Constants.CAR_MODE_SERVICE_LOG_EXTRA)){
                    logExtra = extras.getString(Constants.CAR_MODE_SERVICE_LOG_EXTRA);
                }

                // Only an empty string stops the launch; a missing message key gives null, which
                // is not equal to "", so the activity still starts.
                if(!"".equals(logMessage)){

                    Intent i = new Intent(Constants.MAIN_ACTIVITY);
                    i.putExtra(Constants.CAR_MODE_SERVICE_LOG_MESSAGE, logMessage);
                    if(!"".equals(logExtra)){
                        i.putExtra(Constants.CAR_MODE_SERVICE_LOG_EXTRA, logExtra);
                    }
                    // SINGLE_TOP with CLEAR_TOP hands the intent to an existing activity instance
                    // instead of stacking a new one; NEW_TASK is required when starting an
                    // activity from a receiver's context.
                    i.setFlags(
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(i);
                }
            }
        }
    }
}
