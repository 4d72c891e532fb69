/*
 * Drives CarModeService through ServiceHost with phone-state broadcasts and checks what is spoken,
 * what is muted and what is logged. The Phone shadow replaces TelecomManager, and its static
 * counters record how many calls are accepted and ended. finishAnnouncement stands in for the end
 * of speech. It takes the AutoAnswerIntentService start the app queued and runs that service
 * directly, so each test can count the accept and reject calls.
 */
package com.gallemex.newcarmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.app.NotificationManager;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.gallemex.newcarmode.utils.Constants;
import com.gallemex.newcarmode.utils.VolumeManager;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

/** An incoming call is announced, answered or rejected, and its end restores the audio. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallsTest.Phone.class)
public class CallsTest {

    /** The phone's part: counts the calls accepted and ended. */
    @Implements(TelecomManager.class)
    public static class Phone extends ShadowTelecomManager {
        /**
         * Static because Robolectric creates the shadow instances itself. The counters outlive
         * each test, so startCarMode resets them.
         */
        static int accepted;
        static int ended;

        @Implementation
        protected void acceptRingingCall() {
            accepted++;
        }

        @Implementation
        public boolean endCall() {
            ended++;
            // Reports success, as a real ended call would.
            return true;
        }
    }

    private ServiceHost host;
    private AudioManager audio;

    @Before
    public void startCarMode() {
        Phone.accepted = 0;
        Phone.ended = 0;
        host = new ServiceHost();
        // Sets the beep-delay preference to 100 for every test.
        host.setPreference(Constants.PREFERENCES_KEY_BEEP_DELAY, 100);
        audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        // Grants notification-policy access in the shadow, so the ringer and mute changes checked
        // below are permitted.
        shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
    }

    @After
    public void stopCarMode() {
        // Destroys the service after each test so its receivers and state do not carry over.
        host.service.destroy();
    }

    /**
     * Sends the same PHONE_STATE_CHANGED broadcast a real phone sends. A null number is stored as
     * a null extra.
     */
    private void phoneState(String state, String number) {
        host.broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    /** The TTS engine finishes the announcement; the app then starts AutoAnswerIntentService. */
    private String finishAnnouncement() {
        // Runs the main-looper tasks posted so far, including the delayed service starts from
        // CallReceiver.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService removes the start it returns, so each call takes the next queued
        // start.
        Intent answer = shadowOf(host.app).getNextStartedService();
        assertEquals(AutoAnswerIntentService.class.getName(), answer.getComponent().getClassName());
        // Runs onHandleIntent on the test thread. The Phone shadow counts any accept or end call
        // it makes.
        Robolectric.buildIntentService(AutoAnswerIntentService.class, answer).create().handleIntent();
        return answer.getStringExtra(Constants.ACCEPT_OR_REJECT_CALL_TAG);
    }

    /**
     * Polls up to 50 times at 100 ms, about 5 s in all, because the speakerphone state is set off
     * the test thread.
     */
    private static void waitForSpeakerphone(AudioManager audio, boolean on) throws InterruptedException {
        for (int i = 0; i < 50 && audio.isSpeakerphoneOn() != on; i++) {
            Thread.sleep(100);
        }
        assertEquals(on, audio.isSpeakerphoneOn());
    }

    @Test
    public void callFromContact_isAnnouncedAnsweredOnSpeaker_andLoggedAtItsEnd() throws Exception {
        host.setPreference(Constants.PREFERENCES_KEY_ANSWER_AFTER_BEEP, true);

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        assertEquals(Collections.singletonList("Call from: Alice, answer after the beep"), host.spoken());
        // The ringer stream is muted while the call is announced.
        assertTrue(audio.isStreamMute(AudioManager.STREAM_RING));

        // An accepted call gives exactly one accept and no end.
        assertEquals(Constants.ACCEPT_CALL_VALUE, finishAnnouncement());
        assertEquals(1, Phone.accepted);
        assertEquals(0, Phone.ended);

        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        waitForSpeakerphone(audio, true);

        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        waitForSpeakerphone(audio, false);
        // When the call ends, the ring stream is unmuted and the speakerphone is off again, and
        // the log holds the announcement.
        assertEquals(false, audio.isStreamMute(AudioManager.STREAM_RING));
        assertEquals("Call from: Alice", host.log());
    }

    @Test
    public void unknownCallers_areRejected_andANullNumberIsUnknown() {
        // 5550000 has no contact name, so the number itself is spoken and the call is rejected.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550000");
        assertEquals(Constants.REJECT_CALL_VALUE, finishAnnouncement());
        // Ending the first call keeps the second one from counting as a call during a call.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        // A null number is announced with the unknown-number text.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, null);
        assertEquals(Constants.REJECT_CALL_VALUE, finishAnnouncement());

        assertEquals(Arrays.asList("Call from: 5550000, call rejected", "Call from: unknown number, call rejected"), host.spoken());
        assertEquals(0, Phone.accepted);
        // Two rejections give two end calls and no accepts.
        assertEquals(2, Phone.ended);
    }

    @Test
    public void autoAnswerOff_neitherAcceptsNorRejects() {
        // With auto-answer off, the announcement still queues AutoAnswerIntentService. The service
        // returns early, so both counters stay at 0.
        host.setPreference(Constants.PREFERENCES_KEY_AUTO_ANSWER_INCOMING_CALLS, false);

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        finishAnnouncement();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550000");
        finishAnnouncement();

        assertEquals(0, Phone.accepted);
        assertEquals(0, Phone.ended);
    }

    @Test
    public void secondCallDuringACall_isAnnouncedOnlyWhenAllowed() {
        // OFFHOOK first puts a call in progress. A ring during it is not spoken while the
        // preference is left at its default.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        assertEquals(Collections.emptyList(), host.spoken());

        // After the preference is switched on, the same second ring is announced.
        host.setPreference(Constants.PREFERENCES_KEY_ANSWER_CALL_WHEN_ANOTHER_IN_PROGRESS, true);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        assertEquals(Collections.singletonList("Call from: Alice"), host.spoken());
    }

    @Test
    public void silentRinger_isPutBackWhenTheAudioIsRestored() {
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // VolumeManager is used directly, without the service, to check only the ringer round
        // trip.
        VolumeManager volume = new VolumeManager(host.app);
        volume.SetSilentRinger();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        // Restoring the audio state puts back the ringer mode saved before silencing, here
        // RINGER_MODE_NORMAL.
        volume.restoreAudioState(false);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }
}
