/*
 * Turns two kinds of broadcast into a start intent for CarModeService. SMS_RECEIVED becomes two
 * parallel arrays of senders and bodies. Any other action is read as a phone-state change and
 * becomes exactly one of three call extras. The service start is posted to a Handler and runs
 * after the delay stored in preferences.
 */
package com.gallemex.newcarmode.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.gallemex.newcarmode.CarModeService;
import com.gallemex.newcarmode.utils.Constants;
import com.gallemex.newcarmode.utils.PreferencesManager;

/**
 * Enabled by CarModeService while it runs. Phone-state changes and received SMS are handed to the
 * service after the receiver delay.
 */
public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.v(Constants.DEBUG_LOG_TAG, "CallReceiver onReceive: " + intent.getAction());

        // The delayed start runs after onReceive has returned, so it keeps the application context
        // rather than the receiver's context.
        final Context appContext = context.getApplicationContext();
        final Intent serviceIntent = new Intent(appContext, CarModeService.class);

        if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {

            // With SMS reading off, the message is dropped before parsing and the service is not
            // started.
            if (!PreferencesManager.getBoolean(context, Constants.PREFERENCES_NAME, Constants.PREFERENCES_KEY_READ_SMS_RECEIVED, Constants.PREFERENCES_KEY_READ_SMS_RECEIVED_DEFAULT_VALUE)) {
                return;
            }

            SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            // Entry i of senders and of bodies come from the same message part. A long SMS
            // delivered in several parts therefore gives several entries with the same sender.
            String[] senders = new String[messages.length];
            String[] bodies = new String[messages.length];
            for (int i = 0; i < messages.length; i++) {
                senders[i] = messages[i].getOriginatingAddress();
                bodies[i] = messages[i].getMessageBody();
            }
            serviceIntent.putExtra(Constants.RECEIVED_MESSAGE_SENDERS_TAG, senders);
            serviceIntent.putExtra(Constants.RECEIVED_MESSAGE_BODIES_TAG, bodies);
        } else {

            // Every action other than SMS_RECEIVED reaches this branch and is treated as a
            // phone-state broadcast.
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                // The incoming number can be null, and the null is passed on unchanged. CallsTest
                // shows such a call announced as an unknown number.
                serviceIntent.putExtra(Constants.RECEIVED_CALL_TAG, intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
            } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                // Only the key carries meaning here. The value is an empty string, as for the
                // call-ended extra below.
                serviceIntent.putExtra(Constants.RECEIVED_CALL_ACCEPTED_TAG, "");
            } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                serviceIntent.putExtra(Constants.RECEIVED_CALL_ENDED_TAG, "");
            } else {
                // An unrecognised or missing state starts nothing.
                return;
            }
        }

        // new Handler() binds to the looper of the calling thread. The delay comes from the
        // receiver-delay preference, with RECEIVER_ACTION_MS_DELAY as the default.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                appContext.startService(serviceIntent);
            }
        }, PreferencesManager.getInt(context, Constants.PREFERENCES_NAME, Constants.PREFERENCES_KEY_RECEIVER_DELAY, Constants.RECEIVER_ACTION_MS_DELAY));
    }
}
