/*
 * Saves and restores the device's audio setup (ringer mode, headset and Bluetooth routing,
 * speakerphone), silences or mutes the ringer, routes sound to the speakerphone, holds audio focus
 * and plays a short warning beep. storeAudioState or SetSilentRinger capture values into fields
 * that start at "not set" sentinels. restoreAudioState writes them back and then resets them
 * through initializeRinger, so each capture and restore forms one cycle. The speaker methods
 * change routing only when no Bluetooth or wired headset is active. setSpeakerphoneOn makes its
 * changes on a background thread after one second, and its off path also restores state and
 * abandons focus.
 */
package com.gallemex.newcarmode.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.gallemex.newcarmode.R;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class VolumeManager
{
    /**
     * Sentinels meaning no value has been captured since the last reset; -1 is not one of the
     * AudioManager ringer mode constants, so it cannot be mistaken for a real mode.
     */
    private final int AUDIO_MODE_NOT_SET = -1;
    private final int RINGER_MODE_NOT_SET = -1;
    /**
     * Because these sentinels are false, a captured "off" looks the same as "not set"; this is
     * harmless, because restoreAudioState only acts on true values.
     */
    private final boolean WIRED_HEADSET_NOT_SET = false;
    private final boolean BLUETOOTH_NOT_SET = false;
    private final int RINGER_MUTE_NOT_SET = -1;
    /**
     * RingerMute only records that SetRingerMute ran since the last reset; restoreAudioState
     * compares it with RINGER_MUTE_NOT_SET to decide whether to touch the ring stream mute.
     */
    private final int RINGER_MUTE_SET = 1;

    private Context context;

    private AudioManager audio;
    private AudioFocusChangeListenerImpl afChangeListener;

    /**
     * Captured state, written by storeAudioState and, for RingerMode, also by SetSilentRinger,
     * then read back by restoreAudioState and the speaker methods.
     */
    private int AudioMode;
    private int RingerMode;
    private boolean WiredHeadset;
    private boolean Bluetooth;
    private int RingerMute;
    /**
     * Speakerphone state captured by storeAudioState; SetSpeakerOff and the delayed off path of
     * setSpeakerphoneOn use it to put the speaker back as it was.
     */
    boolean isSpeakerPhoneOn;

    public VolumeManager(Context context)
    {
        this.context = context;
        // initializeRinger only writes fields, so it is safe to call before audio is assigned.
        initializeRinger();

        audio = (AudioManager) this.context.getSystemService(Activity.AUDIO_SERVICE);
        afChangeListener = new AudioFocusChangeListenerImpl();
    }

    /**
     * Resets every captured value to its sentinel; it runs in the constructor and at the end of
     * each restoreAudioState, so the next cycle captures fresh values.
     */
    private void initializeRinger()
    {
        AudioMode = AUDIO_MODE_NOT_SET;
        RingerMode = RINGER_MODE_NOT_SET;
        WiredHeadset = WIRED_HEADSET_NOT_SET;
        Bluetooth = BLUETOOTH_NOT_SET;
        RingerMute = RINGER_MUTE_NOT_SET;
        isSpeakerPhoneOn = false;
    }

    /**
     * The ringer mode is saved only on the first call since a reset, so a repeated call does not
     * save "silent" as the original. Example: the mode is NORMAL, the first call saves NORMAL and
     * sets SILENT, and a second call keeps NORMAL. The method relies on the constructor having set
     * audio.
     */
    public void SetSilentRinger()
    {
        if (RingerMode == RINGER_MODE_NOT_SET)
        {
            RingerMode = audio.getRingerMode();
        }

        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }

    public void restoreAudioState(boolean mantenerAudioFocus)
    {
        Log.d("New Car Mode", "restoreAudioState");

        if (audio == null)
        {
            audio = (AudioManager) context.getSystemService(Activity.AUDIO_SERVICE);
        }

        if (audio != null)
        {
            Log.d("New Car Mode", "restoreAudioState AudioMode: " + AudioMode);
            Log.d("New Car Mode", "restoreAudioState RingerMode: " + RingerMode);
            Log.d("New Car Mode", "restoreAudioState Bluetooth: " + Bluetooth);
            Log.d("New Car Mode", "restoreAudioState WiredHeadset: " + WiredHeadset);
            Log.d("New Car Mode", "restoreAudioState isSpeakerPhoneOn: " + isSpeakerPhoneOn);

            // Only true captures are reapplied; a false one leaves the current routing untouched.
            if (Bluetooth)
            {
                audio.setBluetoothScoOn(true);
            }

            if (WiredHeadset)
            {
                audio.setWiredHeadsetOn(true);
            }

            try
            {
                // The ring stream is unmuted or muted again only if SetRingerMute ran in this
                // cycle, and it follows the saved ringer mode: silent means mute and anything else
                // means unmute. API 23 and up use adjustStreamVolume, older releases use
                // setStreamMute.
                if (RingerMute != RINGER_MUTE_NOT_SET)
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        if (RingerMode == AudioManager.RINGER_MODE_SILENT)
                        {
                            audio.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_MUTE, 0);
                        }
                        else
                        {
                            audio.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_UNMUTE, 0);
                        }
                    }
                    else
                    {
                        audio.setStreamMute(AudioManager.STREAM_RING, RingerMode == AudioManager.RINGER_MODE_SILENT);
                    }
                }

                // The ringer mode saved by SetSilentRinger or storeAudioState is put back.
                if (RingerMode != RINGER_MODE_NOT_SET)
                {
                    audio.setRingerMode(RingerMode);
                }
            } catch (Exception e)
            {
            }
        }

        // This runs even when restoring failed, because exceptions above are swallowed, so stale
        // values never carry into the next cycle.
        initializeRinger();
    }

    public void SetRingerMute(boolean mute)
    {
        if (audio == null)
        {
            audio = (AudioManager) context.getSystemService(Activity.AUDIO_SERVICE);
        }

        if (audio != null)
        {
            // Marks that the ring mute was changed, so that restoreAudioState reverts it later.
            if (RingerMute == RINGER_MUTE_NOT_SET)
            {
                RingerMute = RINGER_MUTE_SET;
            }

            // An unmute request becomes a mute when the saved ringer mode is silent. Example:
            // mute=false with RingerMode=SILENT keeps the ring muted. When RingerMode is still -1,
            // the request stays an unmute.
            if (!mute)
            {
                mute = RingerMode == AudioManager.RINGER_MODE_SILENT;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

                // On API 23 and up the ring stream is changed only with notification policy
                // access; without it nothing changes, but RingerMute stays set. If the adjustment
                // throws, the flag is cleared so that restore leaves the ring mute alone.
                if (notificationManager.isNotificationPolicyAccessGranted())
                {
                    if (mute)
                    {
                        try
                        {
                            audio.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_MUTE, 0);
                        } catch (Exception e)
                        {
                            RingerMute = RINGER_MUTE_NOT_SET;
                        }
                    }
                    else
                    {
                        try
                        {
                            audio.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_UNMUTE, 0);
                        } catch (Exception e)
                        {
                            RingerMute = RINGER_MUTE_NOT_SET;
                        }
                    }
                }
            }
            else
            {
                audio.setStreamMute(AudioManager.STREAM_RING, mute);
            }
        }
    }

    public void storeAudioState()
    {
        if (audio == null)
        {
            audio = (AudioManager) context.getSystemService(Activity.AUDIO_SERVICE);
        }

        if (audio != null)
        {
            // Every field is overwritten on each call, unlike in SetSilentRinger. Calling this
            // after SetSilentRinger therefore records SILENT as the ringer mode to restore.
            AudioMode = audio.getMode();
            RingerMode = audio.getRingerMode();
            WiredHeadset = audio.isWiredHeadsetOn();
            // Either A2DP or SCO counts as Bluetooth, but restoreAudioState only turns SCO back
            // on.
            Bluetooth = audio.isBluetoothA2dpOn() || audio.isBluetoothScoOn();
            isSpeakerPhoneOn = audio.isSpeakerphoneOn();

            Log.d("New Car Mode", "storeAudioState AudioMode: " + AudioMode);
            Log.d("New Car Mode", "storeAudioState RingerMode: " + RingerMode);
            Log.d("New Car Mode", "storeAudioState Bluetooth: " + Bluetooth);
            Log.d("New Car Mode", "storeAudioState WiredHeadset: " + WiredHeadset);
            Log.d("New Car Mode", "storeAudioState isSpeakerPhoneOn: " + isSpeakerPhoneOn);
        }
    }

    public boolean getAudioFocus()
    {
        boolean audioFocusGot = false;

        if (afChangeListener != null)
        {
            if (audio == null)
            {
                audio = (AudioManager) context.getSystemService(Activity.AUDIO_SERVICE);
            }

            if (audio != null)
            {
                // Requests lasting focus on the music stream with the shared listener; the result
                // is true only for AUDIOFOCUS_REQUEST_GRANTED, and false when no AudioManager is
                // available.
                int result = audio.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                {
                    audioFocusGot = true;
                }
            }
        }

        return audioFocusGot;
    }

    public void lossAudioFocus()
    {
        if (afChangeListener != null)
        {
            if (audio == null)
            {
                audio = (AudioManager) context.getSystemService(Activity.AUDIO_SERVICE);
            }

            if (audio != null)
            {
                // Focus is abandoned with the same listener instance used in getAudioFocus, which
                // is the instance the request was made with.
                audio.abandonAudioFocus(afChangeListener);
            }
        }
    }

    public void SetSpeakerOn()
    {
        Log.d("New Car Mode", "VolumeManager SetSpeakerOn");
        if (audio == null)
        {
            audio = (AudioManager) context.getSystemService(Activity.AUDIO_SERVICE);
        }

        if (audio != null)
        {
            Log.d("New Car Mode", "VolumeManager audio not null");

            // A wired headset also counts here, so speaker routing is skipped whenever any headset
            // route is active.
            boolean bluetooth = audio.isBluetoothA2dpOn() || audio.isBluetoothScoOn() || audio.isWiredHeadsetOn();

            Log.d("New Car Mode", "VolumeManager SetSpeakerOn bluetooth: " + bluetooth);

            if (!bluetooth)
            {
                Log.d("New Car Mode", "VolumeManager !bluetooth");

                // The mode passes through NORMAL and then IN_COMMUNICATION, and the speakerphone
                // is switched on only once the communication mode is set.
                audio.setMode(AudioManager.MODE_NORMAL);
                audio.setMode(AudioManager.MODE_IN_COMMUNICATION);

                audio.setSpeakerphoneOn(true);
            }
        }

        Log.d("New Car Mode", "VolumeManager SetSpeakerOn end");
    }


    public void SetSpeakerOff()
    {
        Log.d("New Car Mode", "SetSpeakerOff");
        if (audio == null)
        {
            audio = (AudioManager) context.getSystemService(Activity.AUDIO_SERVICE);
        }

        if (audio != null)
        {
            boolean bluetooth = audio.isBluetoothA2dpOn() || audio.isBluetoothScoOn() || audio.isWiredHeadsetOn();

            Log.d("New Car Mode", "VolumeManager SetSpeakerOff bluetooth: " + bluetooth);

            if(!bluetooth)
            {
                Log.d("New Car Mode", "SetSpeakerOff isSpeakerPhoneOn: " + isSpeakerPhoneOn);
                // The speakerphone returns to the captured value inside communication mode before
                // the mode goes back to NORMAL. If nothing was stored, that value is false, so the
                // speaker is turned off.
                audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audio.setSpeakerphoneOn(isSpeakerPhoneOn);
                audio.setMode(AudioManager.MODE_NORMAL);
            }
        }
    }

    /**
     * The headset check runs on the caller's thread, but the routing changes happen one second
     * later on a new thread. Unlike the other methods, audio is used here without a null check
     * after the lookup.
     */
    public void setSpeakerphoneOn(final boolean isOn)
    {
        Log.v("New Car Mode", "--------------setSpeakerphoneOn--------------: " + isOn);

        if(audio == null)
        {
            audio = (AudioManager) context.getSystemService(Activity.AUDIO_SERVICE);
        }

        boolean bluetooth = audio.isBluetoothA2dpOn() || audio.isBluetoothScoOn() || audio.isWiredHeadsetOn();

        Log.v("New Car Mode", "setSpeakerphoneOn bluetooth?: " + bluetooth);

        if(!bluetooth)
        {
            Log.v("New Car Mode", "--------------!bluetooth--------------");

            if(isOn)
            {
                Log.v("New Car Mode", "--------------isOn--------------");
                // Switch the route after a short delay, off the caller's thread
                Thread threadIsOn = new Thread()
                {
                    @Override
                    public void run()
                    {
                        try {
                            sleep(1000);

                            audio.setMode(AudioManager.MODE_NORMAL);
                            // The on path uses MODE_IN_CALL rather than MODE_IN_COMMUNICATION, and
                            // it enables the speaker only if it is not already on.
                            audio.setMode(AudioManager.MODE_IN_CALL);

                            if (!audio.isSpeakerphoneOn())
                            {
                                audio.setSpeakerphoneOn(true);
                            }

                            Log.v("New Car Mode", "--------------set on--------------");
                        }
                        catch (InterruptedException e)
                        {
                            Log.v("New Car Mode", "--------------error--------------");
                            e.printStackTrace();
                        }
                    }
                };
                threadIsOn.start();
            }
            else
            {
                Log.v("New Car Mode", "--------------!isOn--------------");
                Thread threadIsOff = new Thread()
                {
                    @Override
                    public void run()
                    {
                        try {
                            sleep(1000);

                            audio.setMode(AudioManager.MODE_IN_CALL);

                            // The speaker is switched off only if it was off when state was
                            // captured. Restoring state and abandoning focus then happen on this
                            // background thread, which also resets the captured fields.
                            if (audio.isSpeakerphoneOn() && !isSpeakerPhoneOn)
                            {
                                audio.setSpeakerphoneOn(false);
                            }

                            audio.setMode(AudioManager.MODE_NORMAL);

                            restoreAudioState(false);
                            lossAudioFocus();

                            Log.v("New Car Mode", "--------------lossAudioFocus--------------");
                        }
                        catch (InterruptedException e)
                        {
                            Log.v("New Car Mode", "--------------error--------------");
                            e.printStackTrace();
                        }
                    }
                };
                threadIsOff.start();
            }

            // This reports the state before either delayed thread has acted, because both threads
            // sleep for one second first.
            Log.v("New Car Mode", "setSpeakerphoneOn isOn?: " + audio.isSpeakerphoneOn());
        }
    }

    public void PlayBeepTone()
    {
        // The tone plays on the ring stream.
        ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_RING, ToneGenerator.MAX_VOLUME);

        // The call blocks for 500 ms, covering the 400 ms tone, but only when startTone succeeds;
        // the generator is released in every case.
        if (tg.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 400))
        {
            try
            {
                Thread.sleep(500);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

        tg.release();
    }

    public void PlayBeep() throws IllegalArgumentException, SecurityException, IllegalStateException, IOException
    {
        // The resource URI is built from the package name and the numeric id of R.raw.warning.
        Uri alert = Uri.parse("android.resource://com.gallemex.newcarmode/" + R.raw.warning);
        MediaPlayer mediaPlayer = new MediaPlayer();

        mediaPlayer.setDataSource(context, alert);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // The warning file plays on the alarm stream only when alarm volume is above zero.
        // Otherwise the player is released and the tone plays on the ring stream through
        // PlayBeepTone. Errors from setDataSource or prepare reach the caller.
        if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0)
        {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mediaPlayer.prepare();
            mediaPlayer.start();

            try
            {
                // Blocks the caller for 500 ms, then stops and releases the player, so only the
                // first half second of the sound plays.
                Thread.sleep(500);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            mediaPlayer.stop();

            mediaPlayer.release();
        }
        else
        {
            mediaPlayer.release();
            PlayBeepTone();
        }
    }

    private class AudioFocusChangeListenerImpl implements AudioManager.OnAudioFocusChangeListener
    {
        @Override
        public void onAudioFocusChange(int focusChange)
        {
            // Only a full focus loss acts, by abandoning focus; gain and transient loss are
            // ignored.
            switch (focusChange)
            {
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    if (audio == null)
                    {
                        audio = (AudioManager) context.getSystemService(Activity.AUDIO_SERVICE);
                    }

                    if (audio != null)
                    {
                        audio.abandonAudioFocus(afChangeListener);
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    break;
            }
        }
    }
}
