/*
 * Runs the main screen, where one play/pause button starts and stops CarModeService and other
 * buttons open settings, the store page and the service log. onCreate binds the buttons, shows a
 * disabled play state, starts a TTS data check and adds a banner ad. The check result arrives in
 * onActivityResult and sets ttsOk, and onResume's checkReceiver needs that flag before it enables
 * the toggle to match whether the service runs. Pressing play first goes through the Permissions
 * helper, then on API 18 and up may ask for notification listener access before the service
 * starts. The button's tag records which action its next press performs.
 */
package com.gallemex.newcarmode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gallemex.newcarmode.utils.ActivityManager;
import com.gallemex.newcarmode.utils.Constants;
import com.gallemex.newcarmode.utils.Permissions;
import com.gallemex.newcarmode.utils.PreferencesManager;
import com.gallemex.newcarmode.utils.TextToSpeechManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

/**
 * Receives TTS status and speech-failure callbacks from TextToSpeechManager, and permission
 * outcomes from the Permissions helper.
 */
public class MainActivity extends Activity implements TextToSpeechManager.TtsActivity, Permissions.IPermissions {
    /**
     * Tag values stored on ibtPlayPause by SetServiceButtonsEnabled and compared in
     * ibtPlayPause_OnClick to choose between starting and stopping.
     */
    private static final String PLAY_PAUSE_BUTTON_TAG_PLAY = "play";
    private static final String PLAY_PAUSE_BUTTON_TAG_PAUSE = "pause";

    protected Button ibtPlayPause;
    protected Button ibtSettings;
    protected Button ibtRate;
    protected Button ibtLog;
    private TextToSpeechManager myTTS;
    /**
     * Collects messages from AddToLog, joined by newlines.
     */
    private String logString;
	/**
	 * True by default; permissionOk clears it so the onResume after the permission dialog skips
	 * checkReceiver, because enableCarMode has just set the button; onResume then sets it back to
	 * true.
	 */
	private Boolean mCheckReceiverOnResume;
	/**
	 * Set when the user is sent to install the TTS data, so the onResume on return runs the data
	 * check again.
	 */
	private boolean mInitTTSOnResume;
    private AdView adView;
	
    /**
     * Passed to the Permissions helper when play is pressed.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    /**
     * Marks the return from the notification listener settings screen, after which
     * onActivityResult starts the service.
     */
    private final int REQUEST_CODE_CONFIGURE_NOTIFICATION_ACCESS = 987;

    /**
     * Set only when the TTS data check reports OK; initTTS does nothing while it is true, and
     * checkReceiver keeps the toggle disabled until it is.
     */
    private Boolean ttsOk;

    /**
     * The Boolean wrapper fields must be set here, since a null ttsOk or mCheckReceiverOnResume
     * would throw when unboxed in initTTS or onResume.
     */
    public MainActivity() {
        super();

        this.logString = "";
        this.ttsOk = false;
        this.mCheckReceiverOnResume = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set the main layout of the activity
        setContentView(R.layout.activity_main);

        Log.v( "New Car Mode", "oncreate" );

        // initialize all the controls in the view
        this.InitializeView();

        // disable the play/pause button for now (init)
        this.SetServiceButtonsEnabled( false, false );

        // setup of TTS engine
        this.initTTS();

        // ads
        this.initAds();
    }

    /**
     * Builds the banner in code, appends it as the last child of the main layout and requests an
     * ad; any exception is caught, so an ad failure does not stop onCreate.
     */
    private void initAds() {
        try {
            this.adView = new AdView(this);
            this.adView.setId( R.id.chkRejectCallUnknownNumber );
            this.adView.setAdSize(AdSize.BANNER);
            this.adView.setAdUnitId( Constants.ADMOB_USER_ID );

            // Add the AdView to the view hierarchy.
            LinearLayout layout = findViewById( R.id.MainLinearLayout );
            layout.addView( this.adView );

            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder().build();

            // Start loading the ad.
            if (adView!= null && adRequest != null) {
                adView.loadAd(adRequest);
            }
        } catch (Exception e) {
         // covered for any crash
        }
    }

    /**
     * Must run before SetServiceButtonsEnabled, which uses ibtPlayPause.
     */
    private void InitializeView() {
        this.ibtPlayPause = this.findViewById(R.id.ibtPlayPause);
        this.ibtSettings = this.findViewById(R.id.ibtSettings);
        this.ibtRate = this.findViewById(R.id.ibtRate);
        this.ibtLog = this.findViewById(R.id.ibtLog);

        this.ibtPlayPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ibtPlayPause_OnClick(v);
            }
        });
        this.ibtSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ibtSettings_OnClick(v);
            }
        });
        this.ibtRate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ibtRate_OnClick(v);
            }
        });
        this.ibtLog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ibtLog_OnClick(v);
            }
        });
    }


    /**
     * The tag is set in onCreate, so it is not null here; "play" goes through the permission check
     * before starting, "pause" stops at once.
     */
    public void ibtPlayPause_OnClick(View v) {
        if( this.ibtPlayPause.getTag().toString().equals(PLAY_PAUSE_BUTTON_TAG_PLAY) ) {
            this.enableCarModeWrapper();
        }
        else if( this.ibtPlayPause.getTag().toString().equals(PLAY_PAUSE_BUTTON_TAG_PAUSE) ) {
            this.disableCarMode();
        }
    }

    /**
     * Starts the service unless a notification access prompt is needed. On API 18 and up, when the
     * stored preference allows asking, it reads the secure setting listing enabled notification
     * listeners; a null value or one that lacks this package name shows a dialog instead. "No"
     * starts the service and shows pause; "Yes" opens the listener settings with request code 987,
     * and the service starts in onActivityResult when that screen returns. The toggle is not
     * changed on the Yes path.
     */
    public void enableCarMode() {
        Log.v("New Car Mode", "boton enable");


        boolean startNow = true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Boolean requestForbidden = PreferencesManager.getBoolean(this, Constants.PREFERENCES_NAME, Constants.PREFERENCES_KEY_DO_NOT_ASK_FOR_NOTIFICATION_ACCESS, Constants.PREFERENCES_KEY_DO_NOT_ASK_FOR_NOTIFICATION_ACCESS_DEFAULT_VALUE);
            if (!requestForbidden.booleanValue()) {
                Context context = getApplicationContext();
                if (context != null) {
                    ContentResolver contentResolver = context.getContentResolver();
                    if (contentResolver != null) {
                        String strPackageName = context.getPackageName();
                        if (strPackageName != null) {
                            String strNotificationListenerSettingsKey = "enabled_notification_listeners"; // NOI18N
                            String strNotificationListenerSettings = Settings.Secure.getString(contentResolver, strNotificationListenerSettingsKey);
                            // A null setting means no listener is enabled at all.
                            if (strNotificationListenerSettings == null || !strNotificationListenerSettings.contains(strPackageName)) {
                                // confirm access
                                new AlertDialog.Builder(this)
                                        .setTitle(getString(R.string.application_log))
                                        .setMessage(R.string.enable_notification_access_alert)
                                        .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                PackageManager pm = getPackageManager();
                                                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                                                // If no activity handles the standard action, a
                                                // second action string is tried; if neither
                                                // resolves, only a toast appears and the service is
                                                // not started.
                                                if (intent.resolveActivity(pm) == null) {
                                                    intent = new Intent("android.settings.NOTIFICATION_LISTENER_SETTINGS");
                                                }
                                                if (intent.resolveActivity(pm) != null) {
                                                    try {
                                                        startActivityForResult(intent, REQUEST_CODE_CONFIGURE_NOTIFICATION_ACCESS);
                                                    } catch (Exception e) {
                                                        Toast.makeText(getBaseContext(), R.string.no_application_handle_requested_action, Toast.LENGTH_SHORT).show();
                                                    }
                                                } else {
                                                    Toast.makeText(getBaseContext(), R.string.no_application_handle_requested_action, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        })
                                        .setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                startService();
                                                // (false, true) gives the enabled pause state.
                                                SetServiceButtonsEnabled(false, true);
                                            }
                                        })
                                        .show();
                                // Keeps the code below from starting the service while the dialog
                                // waits for an answer.
                                startNow = false;
                            }
                        }
                    }
                }
            }
        }
        // Reached when below API 18, when asking is forbidden, or when access is already granted.
        if (startNow) {
            this.startService();
            this.SetServiceButtonsEnabled(false, true); // service is running
        }
    }

    // stop the engine
    public void disableCarMode() {
        Log.v("New Car Mode", "boton disable");

        this.stopService();
        this.SetServiceButtonsEnabled(true, false); // service stopped and enabling
    }

    public void ibtSettings_OnClick(View v) {
        this.startActivity(new Intent(Constants.SETTINGS_ACTIVITY));
    }

    /**
     * Tries the store app address first and then the web address, moving on each time
     * ActivityManager.Start returns false; if both fail, the message is logged and shown as an
     * alert.
     */
    public void ibtRate_OnClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse( Constants.GOOGLE_PLAY_APP_ADDRESS ));

        if ( !ActivityManager.Start(this,intent) ) {
            intent.setData(Uri.parse( Constants.GOOGLE_PLAY_URL_ADDRESS ));

            if ( !ActivityManager.Start(this,intent) ) {
                this.AddToLog(getString(R.string.install_market_app), true, true);
            }
        }
    }

    /**
     * Asks the running service for its log by sending an intent with the LOG_REQUESTED extra,
     * whose value is empty; a log delivered back in a new intent is shown by handleIntent.
     */
    public void ibtLog_OnClick(View v) {
        if (CarModeService.isRunning()) {
            Intent i = new Intent(this, CarModeService.class);
            i.putExtra(Constants.LOG_REQUESTED, "");
            this.startService(i);
        }
        else {
            Toast.makeText(this,  getText(R.string.display_log_service_not_running), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The Close listener does nothing, so pressing it only dismisses the dialog.
     */
    private void displayLogDialog(String strMessage) {
        new AlertDialog.Builder(this)
               .setTitle(getString(R.string.application_log))
               .setMessage(strMessage)
               .setNegativeButton(getString(R.string.close_button_text), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
                   }
               })
               .show();
    }

    /**
     * Equal arguments give a disabled play button. Otherwise enablePause selects the enabled pause
     * state and enablePlay the enabled play state. checkReceiver passes (!running, running), so
     * from there the button always ends up enabled.
     */
    private void SetServiceButtonsEnabled(final Boolean enablePlay, final Boolean enablePause) {
        // enablePlay = true:   permitir cambio de estado
        // enablePause = true:  modo deshabilitar
        // enablePause = false: modo habilitar
        if (enablePlay == enablePause) {
            this.ibtPlayPause.setEnabled(false);
            this.ibtPlayPause.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play, 0, 0, 0);
            this.ibtPlayPause.setText(R.string.enable_car_mode_button_text);
            this.ibtPlayPause.setTag(PLAY_PAUSE_BUTTON_TAG_PLAY);
        }
        else if (enablePause) {
            this.ibtPlayPause.setEnabled(true);
            this.ibtPlayPause.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pause, 0, 0, 0);
            this.ibtPlayPause.setText(R.string.disable_car_mode_button_text);
            this.ibtPlayPause.setTag(PLAY_PAUSE_BUTTON_TAG_PAUSE);
        }
        else {
            this.ibtPlayPause.setEnabled(true);
            this.ibtPlayPause.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play, 0, 0, 0);
            this.ibtPlayPause.setText(R.string.enable_car_mode_button_text);
            this.ibtPlayPause.setTag(PLAY_PAUSE_BUTTON_TAG_PLAY);
        }

        this.ibtPlayPause.invalidate();
    }

    /**
     * Takes no arguments, so calls that pass an Intent still reach the platform's startService.
     */
    private void startService() {
        Log.v( "New Car Mode", "start service" );
        this.startService(new Intent(this, CarModeService.class));
    }

    private void stopService() {
        Log.v( "New Car Mode", "stop service" );
        this.stopService(new Intent(this, CarModeService.class));
    }

    /**
     * Only acts on extras holding CAR_MODE_SERVICE_LOG_MESSAGE; it is called only from
     * onNewIntent, so the intent that first created the activity is not read here.
     */
    private void handleIntent( Intent i ) {
        Log.v( "New Car Mode", "handle intent" );

        if (i!=null) {
            Bundle b = i.getExtras();
            if (b!=null) {
                if ( b.containsKey(Constants.CAR_MODE_SERVICE_LOG_MESSAGE) ) {
                    this.displayLogDialog(b.getString(Constants.CAR_MODE_SERVICE_LOG_MESSAGE));
                }
            }
        }
    }

    /**
     * Creates the manager with this activity as context and callback, then launches the platform
     * TTS data check; its result comes to onActivityResult under TTS_DATA_CHECK_CODE. If anything
     * throws, ttsOk stays false and the toggle stays disabled.
     */
    private void initTTS(){
        if (!ttsOk){
            try{
                Log.v( "New Car Mode", "init tts" );
                myTTS = new TextToSpeechManager(this, this);
                Intent checkIntent = new Intent();
                checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                startActivityForResult(checkIntent, Constants.TTS_DATA_CHECK_CODE);
            } catch (Exception e) {
                // covered for any crash
            }
        }
    }

    /**
     * The two request-code checks are independent. For the TTS check, myTTS turns the result into
     * OK or ERROR; OK sets ttsOk, ERROR logs, alerts and offers the installer, and any other value
     * changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.v( "New Car Mode", "result init tts" );
        if (requestCode == Constants.TTS_DATA_CHECK_CODE) {
            // myTTS is set in initTTS before the check is launched, so it exists when this result
            // arrives.
            int res = myTTS.onActivityResult(resultCode, data);
            if (res==TextToSpeechManager.ON_ACTIVITY_RESULT_OK) {
                this.AddToLog(getString(R.string.tts_data_ok),true,false);
                ttsOk = true;
            }
            else if (res==TextToSpeechManager.ON_ACTIVITY_RESULT_ERROR) {
                this.AddToLog(getString(R.string.tts_data_missing),true,true);
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.app_name))
                        .setMessage(getString(R.string.tts_data_missing)+": "+getString(R.string.tts_install_needed))
                        .setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Intent installIntent = new Intent();
                                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                                try {
                                    startActivity(installIntent);
                                    // Set only after the installer launched without throwing, so
                                    // onResume runs the data check again on return.
                                    mInitTTSOnResume = true;
                                } catch (Exception e) {
                                    AddToLog(getString(R.string.tts_init_error), true, true);
                                }
                            }
                        })
                        .show();
            }
        }
        if (requestCode == REQUEST_CODE_CONFIGURE_NOTIFICATION_ACCESS) {
            Log.d( "New Car Mode", "onActivityResult REQUEST_CODE_CONFIGURE_NOTIFICATION_ACCESS" ); // NOI18N

            // Starts the service whatever resultCode is and whether or not access was granted.
            startService();
        }
    }

    /**
     * With TTS ready it waits 100 ms on a main-thread Handler, then shows the service state:
     * running true gives (false, true), enabled pause; false gives (true, false), enabled play.
     * Without TTS the button stays disabled.
     */
    private void checkReceiver() {
        Log.v( "New Car Mode", "check receiver" );

        if ( this.ttsOk ) {
            Handler handler = new Handler();
            handler.postDelayed( new Runnable() {
                public void run() {
                    Boolean running = CarModeService.isRunning();
                    SetServiceButtonsEnabled(!running, running);
                }
            }, 100);
        }
        else {
            this.SetServiceButtonsEnabled(false, false);
        }
    }

    /**
     * toLog appends s, with a newline before it when the log already has text, for example "A"
     * then "B" gives "A\nB"; alert also shows s in a dialog.
     */
    private void AddToLog(String s, Boolean toLog, Boolean alert) {
        if (toLog) {
            this.logString = this.logString +(this.logString!=""?"\n":"") +s;
        }

        this.focusScrollDown();

        if (alert) {
            new AlertDialog.Builder(this)
                    .setTitle( getString(R.string.app_name) )
                    .setMessage(s)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    private void focusScrollDown() {
    }

    @Override
    public void onPause() {
        super.onPause();
    } // onPause

    protected void onResume() {
        super.onResume();

        Log.v( "New Car Mode", "resume" );

        // The flag is cleared before initTTS, so later resumes do not start the check again unless
        // the install path sets it once more.
        if ( this.mInitTTSOnResume ) {
            this.mInitTTSOnResume = false;
            this.initTTS();
        }

        // check if the service is running only when resuming from background
        // not needed if has been just requested permissions
        if ( this.mCheckReceiverOnResume ) this.checkReceiver();

        // Resets the flag so every later resume checks the service state.
        this.mCheckReceiverOnResume = true;

        focusScrollDown();
    }

    /**
     * Called when an intent arrives for this existing instance, which is how a log sent by the
     * service is received.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.v( "New Car Mode", "new intent" );

        this.handleIntent(intent);
    }

    @Override
	protected void onDestroy() {
        Log.v( "New Car Mode", "destroy" );

        // Releases the TTS manager and the ad view before the platform teardown.
        if (this.myTTS != null) this.myTTS.Destroy();
        if (this.adView != null) this.adView.destroy();

        super.onDestroy();
	}

    /**
     * Moves the task to the background instead of finishing, so the activity and its TTS manager
     * stay alive.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    /**
     * Locale-not-found and speak errors are logged and alerted; locale OK is only logged; any
     * other status is ignored.
     */
    @Override
    public void showOnInitResult(int status){
        switch (status){
            case TextToSpeechManager.ON_INIT_RESULT_TTS_LOCALE_NOT_FOUND:
                this.AddToLog( this.getString(R.string.tts_locale_not_found)+": "+ Locale.getDefault().toString()+"\n"+this.getString(R.string.tts_configure_language), true, true );
                break;
            case TextToSpeechManager.ON_INIT_RESULT_TTS_SPEAK_ERROR:
                this.AddToLog( this.getString(R.string.tts_speak_error), true, true );
                break;
            case TextToSpeechManager.ON_INIT_RESULT_TTS_LOCALE_OK:
                this.AddToLog(this.getString(R.string.tts_locale_ok)+": "+Locale.getDefault().toString(),true,false);
                break;
        }
    }

    @Override
    public void onDoneSpeak(String utteranceId){
    }

    /**
     * Each known failure code is logged without an alert; other codes are ignored.
     */
    @Override
    public void onFailedSpeak(int errorCode) {
        switch (errorCode) {
            case TextToSpeechManager.ON_FAILED_SPEAK_RESULT_TTS_UTTERANCE_COMPLETED_ERROR:
                this.AddToLog( this.getString(R.string.tts_utterance_completed_error) ,true,false);
                break;
            case TextToSpeechManager.ON_FAILED_SPEAK_RESULT_TTS_UTTERANCE_PROGRESS_ERROR:
                this.AddToLog( this.getString(R.string.tts_utterance_progress_error) ,true,false);
                break;
            case TextToSpeechManager.ON_FAILED_SPEAK_RESULT_TTS_SPEAK_ERROR:
                this.AddToLog( this.getString(R.string.tts_speak_error),true,false);
                break;
        }
    }

    /**
     * A true result from askForPermissions means a request is pending, and enableCarMode then runs
     * from permissionOk.
     */
    private void enableCarModeWrapper() {
        if ( this.askForPermissions( REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS ) ) {
            return;
        }

        this.enableCarMode();
    }

    protected boolean askForPermissions(int requestCode) {
        return Permissions.askForPermissions(this, requestCode, null);
    }

    /**
     * Clears mCheckReceiverOnResume first, because the resume after the permission dialog would
     * otherwise run checkReceiver over the state set here.
     */
    @Override
    public void permissionOk(int requestCode) {
        this.mCheckReceiverOnResume = false;
        this.enableCarMode();
    }

    @Override
    public void canceledPermissionDialog(int requestCode) {
    }

    /**
     * Passes the platform's result, with this activity, to the Permissions helper.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Permissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

}
