package com.gallemex.newcarmode.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

/**
 * Text to speech manager.
 */
public class TextToSpeechManager implements TextToSpeech.OnInitListener
{
    //region Constants
    private static final String TAG = "New Car Mode";
    /**
     * Codes are distinct only within their own group: ON_INIT_RESULT_TTS_LOCALE_NOT_FOUND,
     * ON_ACTIVITY_RESULT_ERROR and ON_FAILED_SPEAK_RESULT_TTS_SPEAK_ERROR all equal -1.
     */
    public final static int ON_INIT_RESULT_TTS_LOCALE_OK = 0;
    public final static int ON_INIT_RESULT_TTS_LOCALE_NOT_FOUND = -1;
    public final static int ON_INIT_RESULT_TTS_SPEAK_ERROR = -2;
    public final static int ON_ACTIVITY_RESULT_ERROR = -1;
    public final static int ON_ACTIVITY_RESULT_OK = 0;
    public final static int ON_FAILED_SPEAK_RESULT_TTS_SPEAK_OK = 0;
    public final static int ON_FAILED_SPEAK_RESULT_TTS_SPEAK_ERROR = -1; // TTS error
    public final static int ON_FAILED_SPEAK_RESULT_TTS_UTTERANCE_PROGRESS_ERROR = -2;
    public final static int ON_FAILED_SPEAK_RESULT_TTS_UTTERANCE_COMPLETED_ERROR = -3; // TTS tts is null
    //endregion Constants

    //region Preferences
    private String textToSpeak = null;
    /**
     * Text given before the engine is ready is held here and replayed from onInit once a usable
     * language is found.
     */
    private String utteranceId = null;
    private boolean readyToSpeak = false;
    private Context context = null;
    private TtsActivity ttsActivity = null;
    private TextToSpeech tts;
    private AudioManager audioManager = null;
    //endregion Preferences

    //region Methods
    public TextToSpeechManager(Context context, TtsActivity ttsActivity)
    {
        this.context = context;
        this.ttsActivity = ttsActivity;
        if(audioManager == null)
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void speakWords(String speech, String utteranceId)
    {
        //if Text to speech activity is ok, use it
        Log.d(TAG, "speakWords " + speech);
        Log.d(TAG,"speakWords readyToSpeak: " + (readyToSpeak ? "true":"false"));
        if(readyToSpeak)
        {
            // Cleared first so the replay from onInit does not queue the same text again.
            textToSpeak = null;
            this.utteranceId = null;
            VolumeManager volumeManager = new VolumeManager(context);
            Log.d(TAG, "speakWords UtteranceId: " + utteranceId);
            if(utteranceId != null)
            {
                //Text -> Speech (Listener)
                HashMap<String, String> map = new HashMap<>();
                // Output goes to the voice-call stream when a wired or Bluetooth headset is
                // active, otherwise to the alarm stream. The choice is made again for each
                // utterance.
                if (audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn()) {
                    // Use headset speaker
                    map.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_VOICE_CALL));
                } else {
                    // Use phone speaker
                    map.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_ALARM));
                }
                // The completed listener is only called for utterances that carry an id, so speech
                // without one never reaches onDoneSpeak.
                map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
                volumeManager.getAudioFocus();
                // QUEUE_ADD appends, so text sent while speaking waits its turn.
                tts.speak(speech, TextToSpeech.QUEUE_ADD, map);
            }
            else {
                volumeManager.getAudioFocus();
                tts.speak(speech, TextToSpeech.QUEUE_ADD, null);
            }
        }
        else{
            // Only the latest text is held; earlier calls made before the engine is ready are
            // overwritten.
            textToSpeak = speech;
            this.utteranceId = utteranceId;
        }
    }

    public void Destroy()
    {
        //Close text to speech activity.
        if(tts != null)
        {
            tts.stop(); // stop the speech
            tts.shutdown(); // shutdown
            // Nulling the field makes a second Destroy do nothing.
            tts = null; // clear to release!
        }
    }

    /**
     * Handles the activity result, initializing text to speech.
     * @param resultCode The result code of the text to speech data check.
     * @param data Intent data containing the result.
     * @return ON_ACTIVITY_RESULT_OK if the action finished correctly, ON_ACTIVITY_RESULT_ERROR otherwise.
     * The possible errors are specified as constants (ON_ACTIVITY_RESULT_X).
     */
    public int onActivityResult(int resultCode, Intent data)
    {
        int status;
        // Only the pass result creates the engine. data is never read.
        if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
            //Text -> Speech
            tts = new TextToSpeech(context, this);
            status = ON_ACTIVITY_RESULT_OK;
        }
        else status = ON_ACTIVITY_RESULT_ERROR;
        return status;
    }
    //endregion Methods

    //region Override Methods
    //Text -> Speech (Text to speech implements onInit (implements TextToSpeech.OnInitListenert) and initializes tts).
    @Override
    public void onInit(int status) {
        Log.d(TAG, "ttsm onInit");
        Log.d(TAG, "ttsm onInit initStatus: " + status);
        int initStatus = ON_INIT_RESULT_TTS_LOCALE_OK;
        if (status == TextToSpeech.SUCCESS) {
            Log.d(TAG, "ttsm onInit initStatus SUCCESS");
            initStatus = ON_INIT_RESULT_TTS_LOCALE_OK;
            // The listener is registered before the language check, so it is set even when the
            // locale turns out to be unavailable.
            setTtsListener();
            int result = -1;
            if(tts != null)
                result = tts.isLanguageAvailable(Locale.getDefault());
            // Any other result leaves readyToSpeak false, so held text is never spoken.
            if ((result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) || (result == TextToSpeech.LANG_COUNTRY_AVAILABLE) || (result == TextToSpeech.LANG_AVAILABLE))
            {
                // Wrap in try/catch because can throw an exeption: illegalargumentexception
                try{ tts.setLanguage(Locale.getDefault()); }
                catch(Exception e)
                {
                    // If the US fallback also throws, the failure is ignored and readyToSpeak is
                    // still set.
                    try{ tts.setLanguage(Locale.US); }
                    catch(Exception e2){}
                }
                readyToSpeak = true;
                Log.d(TAG, "ttsm onInit readyToSpeak");
                if(textToSpeak != null)
                    speakWords(textToSpeak, utteranceId);
            }
            else{
                initStatus = ON_INIT_RESULT_TTS_LOCALE_NOT_FOUND;
            }
        }
        else if (status == TextToSpeech.ERROR) {
            initStatus = ON_INIT_RESULT_TTS_SPEAK_ERROR;
        }

        // The result is reported on failure too. A status other than SUCCESS or ERROR is reported
        // as ON_INIT_RESULT_TTS_LOCALE_OK.
        if(ttsActivity != null)
            ttsActivity.showOnInitResult(initStatus);
    }
    //endregion Override Methods

    //region Private Methods
    // To detect when the speaker has finished speaking
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private void setProgressListener()
    {
        setCompletedListener();
    }

    // To detect when the speaker has finished speaking
    private void setCompletedListener()
    {
        Log.d(TAG, "setCompletedListener");
        try
        {
            if (tts != null)
            {
                int resultListener = tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                    @Override
                    public void onUtteranceCompleted(String utteranceId) {
                        // Called by the speech engine, not necessarily on the main thread.
                        ttsActivity.onDoneSpeak(utteranceId);
                    }
                });
                if(resultListener != TextToSpeech.SUCCESS)
                    ttsActivity.onFailedSpeak(ON_FAILED_SPEAK_RESULT_TTS_SPEAK_ERROR);
            }
            else
                ttsActivity.onFailedSpeak(ON_FAILED_SPEAK_RESULT_TTS_UTTERANCE_COMPLETED_ERROR);
        }
        catch(Exception e)
        {
            ttsActivity.onFailedSpeak(ON_FAILED_SPEAK_RESULT_TTS_UTTERANCE_COMPLETED_ERROR);
        }

        (new VolumeManager(context)).lossAudioFocus();
    }

    private void setTtsListener()
    {
        // Both branches end up in setCompletedListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        {
            try{setProgressListener();}
            catch(Exception e2){setCompletedListener();}
        }
        else //Deprecated in API level 15
        {
            setCompletedListener();
        }
    }
    //endregion Private Methods

    //region Interfaces
    public interface TtsActivity
    {
        void onDoneSpeak(String utteranceId);
        void showOnInitResult(int resultCode);
        void onFailedSpeak(int resultCode);
    }
    //endregion Interfaces
}
