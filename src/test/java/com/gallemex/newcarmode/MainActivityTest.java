/*
 * Robolectric tests of MainActivity and its link to CarModeService. openMainScreen answers the TTS
 * data check the screen starts. The play-button tests then step through the permission dialog, the
 * notification-access dialog and the service start. Other tests cover stopping the service,
 * showing its log through CarModeServiceReceiver, and the rating fallback. Robolectric records
 * service starts instead of running them, so tests that need a running CarModeService build one
 * with a ServiceController. The @After method destroys it.
 */
package com.gallemex.newcarmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gallemex.newcarmode.receivers.CallReceiver;
import com.gallemex.newcarmode.receivers.CarModeServiceReceiver;
import com.gallemex.newcarmode.receivers.PackageChangeReceiver;
import com.gallemex.newcarmode.utils.Constants;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen, car mode on and off, the application log and rating. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Every test and helper reads the package manager, preferences and started intents through
     * this one application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<CarModeService> service;
    private ActivityController<MainActivity> controller;

    @After
    public void stopService() {
        // Skipped when no service was built.
        if (service != null) service.destroy();
    }

    /** Launches MainActivity and answers its TTS data check with the given result. */
    private MainActivity openMainScreen(int ttsCheckResult) {
        // setup takes the activity through create, start and resume. During that, MainActivity
        // starts the TTS data check for a result.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
        // The result below must carry this same request code for the activity to treat it as the
        // check's answer.
        assertEquals(653442, check.requestCode);
        // The play button stays disabled until the check has been answered.
        assertFalse(activity.ibtPlayPause.isEnabled());
        // Callers make their assertions only after this result, one pause and resume, and 100 ms
        // of main-looper time.
        shadowOf(activity).receiveResult(check.intent, ttsCheckResult, null);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    private String latestDialogMessage() {
        // Returns the most recently shown alert dialog, or null when none was shown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void click(AlertDialog dialog, int button) {
        // Runs the main-looper work the click posted before the caller checks its effects.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int enabledSetting(Class<?> receiver) {
        // Reads the enabled state last set for the receiver component.
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, receiver));
    }

    @Test
    public void ttsDataPresent_enablesPlayButton() {
        MainActivity activity = openMainScreen(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);

        assertTrue(activity.ibtPlayPause.isEnabled());
        assertEquals(app.getString(R.string.enable_car_mode_button_text), activity.ibtPlayPause.getText().toString());
    }

    @Test
    public void ttsDataMissing_showsInstallAlert_andChecksAgainAfterTheInstall() {
        MainActivity activity = openMainScreen(TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL);

        // The alert joins the data-missing text and the install-needed text with ": ".
        assertEquals(app.getString(R.string.tts_data_missing) + ": " + app.getString(R.string.tts_install_needed), latestDialogMessage());
        assertFalse(activity.ibtPlayPause.isEnabled());

        // the user installs the data from the prompt and comes back
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        // The negative button of this alert starts the TTS data install for a result.
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // Coming back to the screen starts a new data check with the same request code, and a
        // passing result then enables the button.
        controller.pause().resume();
        ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(653442, check.requestCode);
        shadowOf(activity).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(activity.ibtPlayPause.isEnabled());
    }

    @Test
    public void playButton_asksPermissionsThenStartsCarModeService() {
        MainActivity activity = openMainScreen(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
        activity.ibtPlayPause.performClick();

        // Permissions explains what it asks for; OK hands the request to the system
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The runtime-permission request is made with request code 124.
        assertEquals(124, request.requestCode);
        // an interrupted request comes back with empty arrays: nothing was granted
        activity.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        // Empty arrays count as denied and show the toast.
        assertEquals(app.getString(R.string.some_permission_is_denied), ShadowToast.getTextOfLatestToast());
        // grantPermissions lets later permission checks pass. The int array is all zeros, which
        // equals PackageManager.PERMISSION_GRANTED, so every permission reads as granted.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        // no notification access yet: "No" starts car mode without it
        assertEquals(app.getString(R.string.enable_notification_access_alert), latestDialogMessage());
        // Pressing No starts car mode without notification access.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CarModeService.class.getName(), started.getComponent().getClassName());
        // The button text switches to the disable text as soon as the start is requested, before
        // the service object exists.
        assertEquals(app.getString(R.string.disable_car_mode_button_text), activity.ibtPlayPause.getText().toString());

        // The recorded start does not run the service, so it is built from the started intent and
        // given one start command.
        service = Robolectric.buildService(CarModeService.class, started).create().startCommand(0, 1);
        assertTrue(CarModeService.isRunning());
        // The service is running in the foreground, with notification id 653443.
        assertEquals(653443, shadowOf(service.get()).getLastForegroundNotificationId());
        // All three receivers are enabled while the service runs, and
        // pauseButton_stopsCarModeService checks they are disabled again after it stops.
        for (Class<?> receiver : new Class<?>[]{CallReceiver.class, PackageChangeReceiver.class, CarModeServiceReceiver.class}) {
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, enabledSetting(receiver));
        }
    }

    @Test
    public void notificationAccessOrDoNotAsk_startsWithoutTheAccessDialog() {
        // With these three permissions granted and the app's listener in the enabled list, a
        // single click starts the service with no dialog.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.ANSWER_PHONE_CALLS", "android.permission.READ_CONTACTS");
        android.provider.Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", app.getPackageName() + "/.utils.NotificationReceiverService");
        MainActivity activity = openMainScreen(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
        activity.ibtPlayPause.performClick();
        assertEquals(CarModeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        android.provider.Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", null);
        // The listener list is cleared and the do-not-ask preference is set, so the access dialog
        // is skipped this time too.
        app.getSharedPreferences(Constants.PREFERENCES_NAME, 0).edit().putBoolean(Constants.PREFERENCES_KEY_DO_NOT_ASK_FOR_NOTIFICATION_ACCESS, true).commit();
        activity = openMainScreen(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
        activity.ibtPlayPause.performClick();
        assertEquals(CarModeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Neither pass showed any alert dialog.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pauseButton_stopsCarModeService() {
        // The service runs before the screen opens, so the button already shows the disable text.
        service = Robolectric.buildService(CarModeService.class).create().startCommand(0, 1);
        MainActivity activity = openMainScreen(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
        assertEquals(app.getString(R.string.disable_car_mode_button_text), activity.ibtPlayPause.getText().toString());

        activity.ibtPlayPause.performClick();
        // The click records a stop request. The test then destroys the service itself, because
        // Robolectric does not act on the stop.
        assertEquals(CarModeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        service = null;

        assertFalse(CarModeService.isRunning());
        // LocalBroadcastManager.sendBroadcast returns false when no receiver matches. So once the
        // service is stopped, nothing handles the "Msg" action.
        assertFalse(LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("Msg")));
        assertEquals(app.getString(R.string.enable_car_mode_button_text), activity.ibtPlayPause.getText().toString());
        for (Class<?> receiver : new Class<?>[]{CallReceiver.class, PackageChangeReceiver.class, CarModeServiceReceiver.class}) {
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, enabledSetting(receiver));
        }
    }

    @Test
    public void logButton_showsTheServiceLog() {
        // Arrays of one sender and one body, shaped as CallReceiver builds them, so the service
        // logs one SMS.
        Intent sms = new Intent(app, CarModeService.class)
                .putExtra(Constants.RECEIVED_MESSAGE_SENDERS_TAG, new String[]{"5551234"})
                .putExtra(Constants.RECEIVED_MESSAGE_BODIES_TAG, new String[]{"Hi"});
        service = Robolectric.buildService(CarModeService.class, sms).create().startCommand(0, 1);
        MainActivity activity = openMainScreen(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);

        activity.ibtLog.performClick();
        Intent logRequest = shadowOf(app).getNextStartedService();
        assertTrue(logRequest.hasExtra(Constants.LOG_REQUESTED));
        // The log request is handed straight to the running service as its second start.
        service.get().onStartCommand(logRequest, 0, 2);
        shadowOf(Looper.getMainLooper()).idle();

        // CarModeServiceReceiver hands the log on to the main screen
        Intent toMain = shadowOf(app).getNextStartedActivity();
        // The intent sent on to the main screen carries the MAIN_ACTIVITY action.
        assertEquals(Constants.MAIN_ACTIVITY, toMain.getAction());
        // A fresh MainActivity receives the intent through onNewIntent and shows the log in a
        // dialog.
        Robolectric.buildActivity(MainActivity.class).setup().newIntent(toMain);
        // Each log entry reads as the message-from text, the sender, then ": " and the body.
        String expected = app.getString(R.string.message_from) + " 5551234: Hi";
        assertEquals(expected, latestDialogMessage());
    }

    @Test
    public void logButton_withServiceStopped_showsNotRunningToast() {
        MainActivity activity = openMainScreen(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
        activity.ibtLog.performClick();

        assertEquals(app.getString(R.string.display_log_service_not_running), ShadowToast.getTextOfLatestToast());
        // With the service stopped, the log button shows a toast and sends no request to the
        // service.
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void rateButton_withoutMarketOrBrowser_asksToInstallAMarketApp() {
        MainActivity activity = openMainScreen(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
        activity.ibtRate.performClick();

        // The test environment has no market app or browser to open, so the screen asks the user
        // to install a market app.
        assertEquals(app.getString(R.string.install_market_app), latestDialogMessage());
    }
}
