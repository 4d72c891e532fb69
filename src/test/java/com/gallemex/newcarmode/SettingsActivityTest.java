/*
 * Opens SettingsActivity from MainActivity's settings button and checks that its widgets show
 * values stored beforehand and that unticking auto-answer hides the options that depend on it.
 * Pausing the activity writes the widgets back to the preference file, which the test then reads
 * directly. Last it taps three buttons and checks the intents they start: the system
 * notification-listener settings, AppListActivity and a view of the privacy-policy link.
 */
package com.gallemex.newcarmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.gallemex.newcarmode.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Settings, opened from the main screen's settings button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = app.getSharedPreferences(Constants.PREFERENCES_NAME, 0);

    @Test
    public void settings_showStoredValues_hideAutoAnswerOptions_saveOnPause_andOpenTheirScreens() {
        // Committed before MainActivity starts so both screens read them; auto-answer and receiver
        // delay are left unset, so their defaults show.
        preferences.edit().putBoolean(Constants.PREFERENCES_KEY_READ_SMS_RECEIVED, false)
                .putBoolean(Constants.PREFERENCES_KEY_READ_NOTIFICATIONS, true)
                .putBoolean(Constants.PREFERENCES_KEY_REJECT_CALLS_FROM_UNKNOWN_NUMBERS, true)
                .putInt(Constants.PREFERENCES_KEY_BEEP_DELAY, 500).commit();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.ibtSettings.performClick();
        Intent settingsIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(Constants.SETTINGS_ACTIVITY, settingsIntent.getAction());
        // The settings button starts an implicit intent by action; resolving it shows the manifest
        // maps that action to SettingsActivity.
        assertEquals(SettingsActivity.class.getName(), app.getPackageManager().resolveActivity(settingsIntent, 0).activityInfo.name);

        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup();
        SettingsActivity settings = controller.get();
        assertFalse(settings.chkReadSMS.isChecked());
        // Auto-answer was never stored yet shows ticked, so its default is on; the receiver-delay
        // spinner's 2000 is likewise a default.
        assertTrue(settings.chkAutoAnswerCall.isChecked());
        assertTrue(settings.chkRejectCallUnknownNumber.isChecked());
        assertEquals("500", settings.spinnerBeepDelay.getSelectedItem());
        assertEquals("2000", settings.spinnerReceiverDelay.getSelectedItem());

        settings.chkAutoAnswerCall.performClick();
        for (View dependent : new View[]{settings.chkSpeakAnswerAfterBeep, settings.lytBeepDelay, settings.chkAnswerWhenCallInProgress, settings.chkRejectCallUnknownNumber}) {
            assertEquals(View.GONE, dependent.getVisibility());
        }
        // Spinner position 3 is stored as 1000 on pause, as asserted below.
        settings.spinnerReceiverDelay.setSelection(3);
        controller.pause();
        // The getter's fallback is true, so reading false proves a value was written.
        assertFalse(preferences.getBoolean(Constants.PREFERENCES_KEY_AUTO_ANSWER_INCOMING_CALLS, true));
        // stored as off while auto-answer is off, though its hidden box stays ticked
        assertFalse(preferences.getBoolean(Constants.PREFERENCES_KEY_REJECT_CALLS_FROM_UNKNOWN_NUMBERS, true));
        assertEquals(500, preferences.getInt(Constants.PREFERENCES_KEY_BEEP_DELAY, 0));
        assertEquals(1000, preferences.getInt(Constants.PREFERENCES_KEY_RECEIVER_DELAY, 0));

        settings.btnReadNotifications.performClick();
        // The system screen is opened by its action string, not by a class.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        settings.btnConfigureAppNotifications.performClick();
        assertEquals(AppListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        settings.btnPrivacyPolicy.performClick();
        Intent privacy = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(app.getString(R.string.privacy_policy_link), privacy.getDataString());
    }
}
