/*
 * Handles each start intent on the IntentService worker thread. It reads the accept-or-reject
 * extra and returns at once when auto-answer is off. Otherwise it asks TelecomManager to accept or
 * end the ringing call.
 */
package com.gallemex.newcarmode;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telecom.TelecomManager;
import android.util.Log;

import com.gallemex.newcarmode.utils.Constants;
import com.gallemex.newcarmode.utils.PreferencesManager;

/**
 * Started by CarModeService after the incoming-call announcement: accepts or rejects the ringing
 * call as the extra says, when auto-answer is on.
 */
public class AutoAnswerIntentService extends IntentService {

    public AutoAnswerIntentService() {
        super("AutoAnswerIntentService");
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra gives null, which equals neither value, so nothing is done.
        String action = intent.getStringExtra(Constants.ACCEPT_OR_REJECT_CALL_TAG);
        Log.v(Constants.DEBUG_LOG_TAG, "AutoAnswerIntentService: " + action);

        if (!PreferencesManager.getBoolean(this, Constants.PREFERENCES_NAME, Constants.PREFERENCES_KEY_AUTO_ANSWER_INCOMING_CALLS, Constants.PREFERENCES_KEY_AUTO_ANSWER_INCOMING_CALLS_DEFAULT_VALUE)) {
            return;
        }

        TelecomManager telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
        // acceptRingingCall exists from API 26 (O) and endCall from API 28 (P). On older versions
        // the request is dropped without any call to TelecomManager.
        if (Constants.ACCEPT_CALL_VALUE.equals(action) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            telecomManager.acceptRingingCall();
        } else if (Constants.REJECT_CALL_VALUE.equals(action) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            telecomManager.endCall();
        }
    }
}
