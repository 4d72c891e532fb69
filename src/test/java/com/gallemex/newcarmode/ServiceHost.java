/*
 * Harness used by MessagesTest: it registers a fake contacts provider, creates and starts
 * CarModeService, completes the shadow speech engine's init and registers the warning sound's
 * media info so playback can run. Tests then feed events through broadcast or notify, both of
 * which run the main looper so queued work finishes. broadcast hands any service start the app
 * requested to the same running instance. spoken returns every text the engine received since
 * construction, and setPreference commits straight to the app's preference file, so a value is
 * stored before the next event.
 */
package com.gallemex.newcarmode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;

import com.gallemex.newcarmode.utils.Constants;
import com.gallemex.newcarmode.utils.NotificationReceiverService;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

/**
 * Plays the device's part around a running CarModeService: a contacts provider with Alice at
 * 5551234, the TTS engine's init, the receiver delay and the start of the services the app asks for.
 */
class ServiceHost {

    final Application app = RuntimeEnvironment.getApplication();
    final ServiceController<CarModeService> service;
    final TextToSpeech tts;

    ServiceHost() {
        // The provider is registered before the service starts so contact lookups reach the fake
        // row for Alice.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Start id 1 is the first start; later starts handed to the same instance use 2 and 3.
        service = Robolectric.buildService(CarModeService.class).create().startCommand(0, 1);
        // Marking the default locale available lets a language check made during init succeed.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        // The service made its engine while being created, so the last instance is the service's
        // own.
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        Uri beep = Uri.parse("android.resource://com.gallemex.newcarmode/" + R.raw.warning);
        // ShadowMediaPlayer needs media info for a data source before it can prepare it; 200 ms
        // duration and 0 preparation delay let the beep play and finish.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, beep), new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /** Sends the broadcast and, after the receiver delay, gives the service the start it asked for. */
    void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Idling for exactly the receiver delay runs callbacks the receiver posted with that
        // delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.RECEIVER_ACTION_MS_DELAY));
        Intent start = shadowOf(app).getNextStartedService();
        // Null means the broadcast asked for no start; otherwise the intent goes to the running
        // instance rather than a new service.
        if (start != null) {
            service.get().onStartCommand(start, 0, 2);
        }
    }

    /** The system hands a posted or removed notification to the app's listener. */
    void notify(String action, String packageName, String title, String text) {
        Notification notification = new Notification.Builder(app, "channel").setContentTitle(title).setContentText(text).build();
        // Package, id 1 and null tag are fixed, so repeated calls for one package describe the
        // same notification.
        StatusBarNotification sbn = new StatusBarNotification(packageName, packageName, 1, null, 0, 0, notification, Process.myUserHandle(), null, 0);
        // A new listener is built on each call, so no field of the listener carries anything
        // between calls.
        NotificationReceiverService listener = Robolectric.buildService(NotificationReceiverService.class).create().get();
        if (action.equals("posted")) {
            listener.onNotificationPosted(sbn);
        } else {
            listener.onNotificationRemoved(sbn);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<String> spoken() {
        return shadowOf(tts).getSpokenTextList();
    }

    /** The service log, as its log broadcast hands it to the main screen. */
    String log() {
        // A start carrying LOG_REQUESTED makes the service send its log, which reaches the test as
        // an extra on the next started activity.
        service.get().onStartCommand(new Intent().putExtra(Constants.LOG_REQUESTED, ""), 0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity().getStringExtra(Constants.CAR_MODE_SERVICE_LOG_MESSAGE);
    }

    void setPreference(String key, Object value) {
        // Integers are stored as ints; any other value is cast to Boolean, so a different type
        // throws ClassCastException.
        if (value instanceof Integer) {
            app.getSharedPreferences(Constants.PREFERENCES_NAME, 0).edit().putInt(key, (Integer) value).commit();
        } else {
            app.getSharedPreferences(Constants.PREFERENCES_NAME, 0).edit().putBoolean(key, (Boolean) value).commit();
        }
    }

    public static class Contacts extends ContentProvider {

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME});
            // A phone-lookup URI ends with the number, so only 5551234 finds Alice; any other
            // number gets an empty cursor.
            if ("5551234".equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{"Alice"});
            }
            return cursor;
        }

        /**
         * The remaining overrides only satisfy ContentProvider; the harness only queries this
         * provider.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
