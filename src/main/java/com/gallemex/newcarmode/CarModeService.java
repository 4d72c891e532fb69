/*
 * An Android foreground service that reads incoming SMS, call announcements and app notifications
 * aloud through a text-to-speech manager, and drives automatic call answering. onStartCommand
 * records the static instance and passes the intent to handleIntent, which starts the foreground
 * notification and dispatches each extra present. setServiceRunning then turns on the receivers
 * and the widget icon, and on KitKat and later the default SMS and dialer packages and the
 * notification-app entries are loaded. A call moves through CallReceived, CallStarted and
 * CallFinished using shared flags, and the finished incoming-call utterance triggers
 * AnswerOrRejectCall. Local "Msg" broadcasts are filtered, de-duplicated in notificationsMap and
 * spoken, and spoken or finished items build up in applicationLog.
 */
package com.gallemex.newcarmode;

import android.annotation.TargetApi;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Telephony;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gallemex.newcarmode.dbhelpers.NotificationAppHelper;
import com.gallemex.newcarmode.entries.NotificationAppEntry;
import com.gallemex.newcarmode.receivers.CallReceiver;
import com.gallemex.newcarmode.receivers.CarModeServiceReceiver;
import com.gallemex.newcarmode.receivers.PackageChangeReceiver;
import com.gallemex.newcarmode.receivers.WidgetProvider;
import com.gallemex.newcarmode.utils.BroadcastReceiverManager;
import com.gallemex.newcarmode.utils.Constants;
import com.gallemex.newcarmode.utils.ContactsManager;
import com.gallemex.newcarmode.utils.NotificationsManager;
import com.gallemex.newcarmode.utils.PreferencesManager;
import com.gallemex.newcarmode.utils.TextToSpeechManager;
import com.gallemex.newcarmode.utils.VolumeManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements TextToSpeechManager.TtsActivity so the speech manager can report results back through
 * showOnInitResult, onDoneSpeak and onFailedSpeak.
 */
public class CarModeService extends Service implements TextToSpeechManager.TtsActivity {

	/**
	 * Created lazily by enableReceivers or disableReceivers, whichever runs first, and released in
	 * onDestroy.
	 */
	private BroadcastReceiverManager broadcastReceiver;
	
	private TextToSpeechManager myTTS;
	private VolumeManager volumeManager;
	/**
	 * Holds the "call from" text set in CallReceived until CallFinished adds it to the log, so an
	 * announced call is logged only when it ends; an empty string means nothing is pending.
	 */
	private String pendingCallLog = "";
	/**
	 * True from the call announcement until the call is accepted or ends; CallStarted checks it to
	 * decide whether to turn on the speakerphone.
	 */
	private Boolean incomingCall = false;
	/**
	 * True between call accepted and call ended; while set, messages and notifications are not
	 * spoken and new calls are only handled if the matching preference allows it.
	 */
	private Boolean ongoingCall = false;
	/**
	 * Decides in AnswerOrRejectCall whether the call is accepted or rejected, together with the
	 * reject-unknown-numbers preference.
	 */
	private Boolean callerIsContact = false; 
	
	/**
	 * Newline-separated text returned by sendLogBroadcast; it is never cleared.
	 */
	private String applicationLog = "";
	
	/**
	 * Null until getNotificationsApp runs, and again after onDestroy; while null every package
	 * counts as disabled, so no notification is spoken.
	 */
	ArrayList<NotificationAppEntry> entries;
	
	public String defaultSmsPackageName = "";
	/**
	 * Comma-separated list of every package with an activity that handles ACTION_DIAL, built by
	 * getCallPackageName.
	 */
	public String defaultCallPackageName = "";

	private static boolean serviceRunning = false;
	public static boolean isRunning()
	{
	    return serviceRunning;
	}
	
	/**
	 * Set in onStartCommand and cleared in onDestroy; updateNotificationAppStatus goes through it.
	 */
	public static CarModeService instance;

	/**
	 * Maps package + "." + title to the ticker text already seen for that key, so repeated or
	 * growing notifications speak only their new part.
	 */
	Map<String, String> notificationsMap = new HashMap<String, String>();
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is driven only by start intents.
		return null;
	}

	@Override
	public void onCreate() {
		Log.v("New Car Mode", "oncreate service");
		volumeManager = new VolumeManager(this);
		initTTS();
		// The receiver is unregistered in onDestroy, so it only receives while the service exists.
		LocalBroadcastManager.getInstance(this).registerReceiver(onNotice, new IntentFilter("Msg"));
	}

	@Override
	public void onDestroy() {
		Log.v("New Car Mode", "ondestroy service");
		if (myTTS != null)
		{
			myTTS.Destroy();
		}
		setServiceRunning(false);
		if (broadcastReceiver != null)
		{
			broadcastReceiver.Destroy();
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(onNotice);
		// The TTS engine and receivers are released, and the static flag and instance are cleared.
		// After this, isRunning() and updateNotificationAppStatus see no service.
		clearEntries();
		entries = null;
		stopForeground(true);
		instance = null;
	}

	private void clearEntries() {
		if (entries != null && entries.size() > 0)
			entries.clear();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v("New Car Mode", "onstartcommand service");
		// instance is the service that updateNotificationAppStatus forwards to. onDestroy clears it.
		instance = this;
		handleIntent(intent);
		setServiceRunning(true);
		// The package names and entries are reloaded on every start command, so entries is
		// replaced each time.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			setAppsPackageName();
			getNotificationsApp();					
		}
		// With START_NOT_STICKY the system does not recreate the service after killing it.
		return START_NOT_STICKY;
	}

    /**
     * Keeps the static flag, the manifest receivers and the widget play/pause image in step with
     * each other.
     */
    private void setServiceRunning(boolean running)
    {
    	serviceRunning = running;
    	if (serviceRunning)
    	{
    		enableReceivers(this);    		
    	}
    	else
    	{
    		disableReceivers(this);
    	}
    	Log.v("New Car Mode", "Car Mode Service setServiceRunning");
        RemoteViews updateViews = new RemoteViews(getPackageName(), R.layout.widget_layout);
        updateViews.setImageViewResource(R.id.ibtPlayPause, running ? R.drawable.ic_widget_on : R.drawable.ic_widget_off);
        ComponentName appWidget = new ComponentName(this, WidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        // A partial update keeps the click that WidgetProvider set.
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(appWidget), updateViews);
    }

	/**
	 * startForeground runs on every start command before the intent is read, even when the intent
	 * is null. Each extra is checked on its own, so one intent can carry several events.
	 */
	private void handleIntent(Intent intent)
	{
		NotificationsManager notificationManager = new NotificationsManager(this, Constants.NOTIFICATION_ID_SERVICE);
		startForeground(Constants.NOTIFICATION_ID_SERVICE,
				notificationManager.BuildPersistentNotification(
					MainActivity.class, 
					getText(R.string.service_notification_text),
					getText(R.string.service_notification_title),
					R.drawable.scmnotify));
		Log.v("New Car Mode", "handle intent service");
		Log.v("New Car Mode", "handleIntent intent: " + (intent == null ? "null" : "not null"));
		if (intent != null)
		{
			Bundle extras = intent.getExtras();
			Log.v("New Car Mode", "handleIntent extras: " + (extras == null ? "null" : "not null"));
			if (extras != null)
			{
				if (extras.containsKey(Constants.RECEIVED_MESSAGE_SENDERS_TAG) && extras.containsKey(Constants.RECEIVED_MESSAGE_BODIES_TAG))
				{
					speakMessages(extras.getStringArray(Constants.RECEIVED_MESSAGE_SENDERS_TAG), extras.getStringArray(Constants.RECEIVED_MESSAGE_BODIES_TAG));
				}
				if (extras.containsKey(Constants.RECEIVED_CALL_TAG))
				{
					Log.v("New Car Mode", "handleIntent extras containsKey RECEIVED_CALL_TAG");
					String phoneNumber = extras.getString(Constants.RECEIVED_CALL_TAG);
					Log.v("New Car Mode", "handleIntent extras containsKey RECEIVED_CALL_TAG phoneNumber: " + phoneNumber);
					// A call intent with an empty number is ignored.
					if (!"".equals(phoneNumber))
					{
						CallReceived(phoneNumber);
					}
				}
				if (extras.containsKey(Constants.RECEIVED_CALL_ACCEPTED_TAG))
				{
					Log.v("New Car Mode", "llamada aceptada");
					CallStarted();
				}
				if (extras.containsKey(Constants.RECEIVED_CALL_ENDED_TAG))
				{
					Log.v("New Car Mode", "llamada terminada");
					CallFinished();
				}
				if (extras.containsKey(Constants.RECEIVED_PACKAGE_CHANGED_TAG))
				{
				}
				if (extras.containsKey(Constants.LOG_REQUESTED))
				{
					// Only the current log is sent; it is not reset afterwards.
					sendLogBroadcast();
				}
			}
		}
	}

	private void enableReceivers(Context context)
	{
		if (broadcastReceiver == null)
		{
			broadcastReceiver = new BroadcastReceiverManager(context);
		}
		broadcastReceiver.enableBroadcastReceiver(PackageChangeReceiver.class);
		broadcastReceiver.enableBroadcastReceiver(CallReceiver.class);
		broadcastReceiver.enableBroadcastReceiver(CarModeServiceReceiver.class);
	}

	private void disableReceivers(Context context)
	{
		if (broadcastReceiver == null)
		{
			broadcastReceiver = new BroadcastReceiverManager(context);
		}
		broadcastReceiver.disableBroadcastReceiver(PackageChangeReceiver.class);
		broadcastReceiver.disableBroadcastReceiver(CallReceiver.class);
		broadcastReceiver.disableBroadcastReceiver(CarModeServiceReceiver.class);
	}

	/**
	 * Only the message is used. Example: starting from an empty log, "A" gives "A", and then "B"
	 * gives "A\nB".
	 */
	private void AddToLog(String message, Boolean screenToo, String logTag)
	{
		applicationLog = applicationLog + (applicationLog != "" ? "\n":"") + message;
	}

	private void sendLogBroadcast()
	{
        Intent intent = new Intent(Constants.CAR_MODE_SERVICE_STATUS_INTENT);
		intent.putExtra(Constants.CAR_MODE_SERVICE_LOG_MESSAGE, applicationLog);
		intent.setAction(Constants.CAR_MODE_SERVICE_STATUS_RECEIVED);

		// Only receivers that hold the app's CAR_MODE_SERVICE_STATUS_RECEIVED permission get the
		// log.
		this.sendBroadcast(intent, Manifest.permission.CAR_MODE_SERVICE_STATUS_RECEIVED);
	}


	/**
	 * Senders and bodies are paired by index, so sendersArray must be at least as long as
	 * messagesArray. Example: senders ["555"] and bodies ["hi"] give "<message_from> <contact
	 * name>: hi", or just the sender part when the just-sender preference is on. Nothing is spoken
	 * during an ongoing call.
	 */
	private void speakMessages(String[] sendersArray, String[] messagesArray)
	{
		if(!ongoingCall)
		{
			String messagesToSpeak = "";
			for (int i = 0; i < messagesArray.length; i++)
			{
				messagesToSpeak += (messagesToSpeak != "" ? "\n": "") + getString(R.string.message_from) + " " + ContactsManager.retrieveContactName(this, sendersArray[i]) + (PreferencesManager.getBoolean(this, Constants.PREFERENCES_NAME, Constants.PREFERENCES_KEY_READ_SMS_RECEIVED_JUST_SENDER, Constants.PREFERENCES_KEY_READ_SMS_RECEIVED_JUST_SENDER_DEFAULT_VALUE) ? "" : ": " + messagesArray[i]);
			}
			if (messagesToSpeak != "")
			{
				speakWords(messagesToSpeak, Constants.SMS_RECEIVED_UTTERANCE_TAG, true, "");
			}
		}
	}
	
	/**
	 * The utterance id is passed on to the speech manager and comes back in onDoneSpeak, which
	 * uses it to decide what happens next.
	 */
	private void speakWords(String words, String utteranceId, Boolean includeInLog, String logTag)
	{
		if (includeInLog) AddToLog(words, true, logTag);
		myTTS.speakWords(words, utteranceId);
	}
	
    private void initTTS() 
    {
    	Log.v("New Car Mode", "init tts service");
    	if (myTTS == null)
    	{
    		myTTS = new TextToSpeechManager(this, this);
            // Passing CHECK_VOICE_DATA_PASS with no data lets the manager go on as if the engine's
            // voice-data check succeeded, because the service has no activity to run that check.
            myTTS.onActivityResult(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
    	}
    }

	@Override
	public void showOnInitResult(int status) {
	}

	/**
	 * Only the incoming-call announcement leads to an action, so the beep and the answer or reject
	 * start after the caller's name has been spoken.
	 */
	@Override
	public void onDoneSpeak(String utteranceId) {
		Log.d("New Car Mode", "onDoneSpeak utteranceId: " + utteranceId);
		if (utteranceId.equalsIgnoreCase(Constants.INCOMING_CALL_UTTERANCE_TAG))
	    {
			AnswerOrRejectCall();
	    }
		else if (utteranceId.equalsIgnoreCase(Constants.SMS_RECEIVED_UTTERANCE_TAG))
	    {
	    }
	}

	@Override
	public void onFailedSpeak(int errorCode) {
		switch(errorCode) {
		case TextToSpeechManager.ON_FAILED_SPEAK_RESULT_TTS_SPEAK_ERROR:
			AddToLog(getString(R.string.tts_speak_error), true, "");
			break;
		case TextToSpeechManager.ON_FAILED_SPEAK_RESULT_TTS_UTTERANCE_PROGRESS_ERROR:
			AddToLog(getString(R.string.tts_utterance_progress_error), true, "");
			break;
		case TextToSpeechManager.ON_FAILED_SPEAK_RESULT_TTS_UTTERANCE_COMPLETED_ERROR:
			AddToLog(getString(R.string.tts_utterance_completed_error), true, "");
			break;
		}
	}

	/**
	 * A new call is announced only when no call is in progress, unless the answer-while-in-call
	 * preference is on. Audio state is stored, audio focus taken and the ringer muted before
	 * speaking.
	 */
	private void CallReceived(String phoneNumber)
	{
		Log.d("New Car Mode", "Carmodeservice CallReceived.");
		Log.d("New Car Mode", "Carmodeservice this.ongoingCall: " + this.ongoingCall);
		if (!this.ongoingCall || PreferencesManager.getBoolean(this, Constants.PREFERENCES_NAME, Constants.PREFERENCES_KEY_ANSWER_CALL_WHEN_ANOTHER_IN_PROGRESS, Constants.PREFERENCES_KEY_ANSWER_CALL_WHEN_ANOTHER_IN_PROGRESS_DEFAULT_VALUE))
		{
			if (volumeManager == null)
			{
				volumeManager = new VolumeManager(this);	
			}
			volumeManager.storeAudioState();
			volumeManager.getAudioFocus();
			volumeManager.SetRingerMute(true);
			
			String contactName = ContactsManager.retrieveContactName(this, phoneNumber);
			Log.d("New Car Mode", "Carmodeservice contactName: " + contactName);
			String speakText = getString(R.string.call_from) + ": " + contactName;
			// The caller counts as a contact only if the lookup returned a name. Example: number
			// "600111222" resolving to "600111222" or to the unknown-number string counts as not a
			// contact.
			callerIsContact = !contactName.equals(phoneNumber) && !contactName.equals(getString(R.string.unknown_number));
			pendingCallLog = speakText;
			// The rejection notice takes priority over the answer-after-beep notice, and the text
			// matches the decision AnswerOrRejectCall makes later.
			if (!callerIsContact && PreferencesManager.getBoolean(this, Constants.PREFERENCES_NAME, Constants.PREFERENCES_KEY_REJECT_CALLS_FROM_UNKNOWN_NUMBERS, Constants.PREFERENCES_KEY_REJECT_CALLS_FROM_UNKNOWN_NUMBERS_DEFAULT_VALUE))
			{
                speakText = speakText + ", " + getString(R.string.call_rejected);
			}
			else if (PreferencesManager.getBoolean(this, Constants.PREFERENCES_NAME, Constants.PREFERENCES_KEY_ANSWER_AFTER_BEEP, Constants.PREFERENCES_KEY_ANSWER_AFTER_BEEP_DEFAULT_VALUE))
			{
                speakText = speakText + ", " + getString(R.string.answer_after_beep);
			}
			speakWords(speakText, Constants.INCOMING_CALL_UTTERANCE_TAG, false, "call");
			
			incomingCall = true;
		}
	}
	
	/**
	 * Sleeps for the configured beep-delay milliseconds on the calling thread. A failed beep is
	 * only printed, and the call is still accepted or rejected.
	 */
	private void AnswerOrRejectCall()
	{
		// Wait the configured beep delay before beeping
	    try {
	        Thread.sleep(PreferencesManager.getInt(this, Constants.PREFERENCES_NAME, Constants.PREFERENCES_KEY_BEEP_DELAY, Constants.CALL_ANSWERING_BEEP_DELAY));
	    } catch (InterruptedException e) {
	    }
		try {
			volumeManager.PlayBeep();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Intent answerIntent = new Intent(this, AutoAnswerIntentService.class);
        // Accepts when the caller is a contact or the reject-unknown preference is off; otherwise
        // rejects. This is the same rule CallReceived used to build the spoken text.
        answerIntent.putExtra(Constants.ACCEPT_OR_REJECT_CALL_TAG, callerIsContact || !PreferencesManager.getBoolean(this, Constants.PREFERENCES_NAME, Constants.PREFERENCES_KEY_REJECT_CALLS_FROM_UNKNOWN_NUMBERS, Constants.PREFERENCES_KEY_REJECT_CALLS_FROM_UNKNOWN_NUMBERS_DEFAULT_VALUE) ? Constants.ACCEPT_CALL_VALUE : Constants.REJECT_CALL_VALUE);
        startService(answerIntent);
	}
	
	/**
	 * The speakerphone is turned on only for a call that this service announced, so a call started
	 * without a prior CallReceived keeps its audio route.
	 */
	private void CallStarted()
	{
		if (volumeManager == null)
		{
			volumeManager = new VolumeManager(this);	
		}
		//Inicio atendida la llamada
		Log.v("New Car Mode", "Carmodeservice CallStarted.");
		if (incomingCall)
		{
			volumeManager.setSpeakerphoneOn(true);
		}
		ongoingCall = true;
		incomingCall = false;
	}
	
	/**
	 * Switches off the speakerphone, unmutes the ringer, logs the announced call and resets both
	 * call flags so messages can be spoken again.
	 */
	private void CallFinished()
	{
		if (volumeManager == null)
		{
			volumeManager = new VolumeManager(this);	
		}
		//Fin de la llamada
		Log.d("New Car Mode", "Carmodeservice CallFinished.");
		if (volumeManager != null)
		{
			volumeManager.setSpeakerphoneOn(false);
			volumeManager.SetRingerMute(false);
		}
		if (pendingCallLog != "")
		{
			AddToLog(pendingCallLog, true, "");
			pendingCallLog = "";
		}
		ongoingCall = false;
		incomingCall = false;
	}

	/**
	 * Telephony.Sms.getDefaultSmsPackage needs API 19; this is only called under the KitKat check
	 * in onStartCommand.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setAppsPackageName()
	{
        defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getApplicationContext());
        defaultCallPackageName = getCallPackageName();
	}
	
	/**
	 * Duplicates are dropped while keeping order. Example: two dial activities from package A and
	 * one from B give "A,B"; with none found the result is "".
	 */
	private String getCallPackageName()
	{
		Intent dialIntent = new Intent(Intent.ACTION_DIAL);
		List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(dialIntent, 0);
		List<String> callPackageNames = new ArrayList<String>();
		String callPackageNamesString = "";
		if(resolveInfos!= null) {
			for (ResolveInfo resolveInfo : resolveInfos) {
				String packageName = resolveInfo.activityInfo.packageName;
				if(!callPackageNames.contains(packageName)) {
					callPackageNames.add(packageName);
						callPackageNamesString = callPackageNamesString + (!callPackageNamesString.equals("") ? "," : "") + packageName;
				}
			}
		}
		return callPackageNamesString;
	}

	// Handler for local broadcasts with action "Msg" carrying notification data.
	private BroadcastReceiver onNotice = new BroadcastReceiver() {
		@TargetApi(Build.VERSION_CODES.KITKAT)
	  @Override
	  public void onReceive(Context context, Intent intent) {
			// When the read-notifications preference is off, every notice is dropped.
			if (PreferencesManager.getBoolean(getApplicationContext(), Constants.PREFERENCES_NAME, Constants.PREFERENCES_KEY_READ_NOTIFICATIONS, Constants.PREFERENCES_KEY_READ_NOTIFICATIONS_DEFAULT_VALUE))
			{
				String pack = intent.getStringExtra("package");
				String ticker = intent.getStringExtra("ticker");
				String title = intent.getStringExtra("title");
				String text = intent.getStringExtra("text");
				String action = intent.getStringExtra("action");
				String key = pack + "." + title;
				Log.v("New Car Mode", "Notification package: " + pack + ", defaultSmsPackageName: " + defaultSmsPackageName + ", defaultCallPackageName: " + defaultCallPackageName);
				// When both title and text are present, the ticker is rebuilt as "title: text", so
				// the same notification always gives the same text.
				if (title != null && !title.equals("") &&  text != null && !text.equals(""))
				{
					ticker = title + ": " + text;
				}
				// Notifications from this app and from apps not enabled in entries are skipped. So
				// are notifications from the default SMS package while SMS reading is on, and from
				// any of the dialer packages. A blank ticker is skipped too.
				if (!pack.equals(getPackageName())
						&& packageIsNotificationAppEnabled(pack)
						&& !(pack.equals(defaultSmsPackageName) && PreferencesManager.getBoolean(getApplicationContext(), Constants.PREFERENCES_NAME, Constants.PREFERENCES_KEY_READ_SMS_RECEIVED, Constants.PREFERENCES_KEY_READ_SMS_RECEIVED_DEFAULT_VALUE)) //That is sms package
						&& !Arrays.asList(defaultCallPackageName.split(",")).contains(pack) //That is call package
						&& (ticker != null && !ticker.equals(""))
				) {
					Log.v("New Car Mode", "Notification package: " + pack + ", ticker: " + ticker + ", title: " + title + ", text: " + text);
					// If the stored text is part of the new ticker, that part is removed and only
					// the rest is spoken and appended. Example: stored "Ann: hi" and new ticker
					// "Ann: hi there" leave " there" to speak, and "Ann: hi there" is stored. An
					// identical ticker becomes "" and is not spoken.
					if (action.equals("posted"))
					{
						if (notificationsMap.containsKey(key))
						{
							if (ticker.indexOf(notificationsMap.get(key)) >= 0)
							{
								ticker = ticker.replace(notificationsMap.get(key), "");
								notificationsMap.put(key, notificationsMap.get(key) + ticker);
							}
							else
							{
								notificationsMap.put(key, ticker);
							}
						}
						else
						{
							notificationsMap.put(key, ticker);
						}
					}
					else if (action.equals("removed"))
					{
						if (notificationsMap.containsKey(key))
						{
							notificationsMap.put(key, notificationsMap.get(key).replace(ticker, ""));
						}
						ticker = "";
					}
					Log.v("NotificationMap", "key: " + key + " - value: " + notificationsMap.get(key));
					// The SMS utterance tag is used so that onDoneSpeak takes no follow-up action.
					if (!ticker.equals("") && !ongoingCall)
					{
						speakWords(getString(R.string.notification) + ": " + ticker, Constants.SMS_RECEIVED_UTTERANCE_TAG, true, "");
					}
				}
			}
	  }
	};

	/**
	 * The first entry with a matching package decides the result, and an enabled value of "1"
	 * means enabled. A package that is not found, or a null entries list, gives false.
	 */
	private boolean packageIsNotificationAppEnabled(String packName)
	{
		boolean isEnabled = false;
		boolean found = false;
		int position = 0;
		Log.v("isAppEnabled", "packageName: " + packName);
		if (entries != null)
		{
			for (int i = 0; i < entries.size() && !found; i++)
			{
				if (entries.get(i).packageName.equals(packName))
				{
					found = true;
					position = i;
				}
			}
		}
		if (found)
		{
			Log.v("isAppEnabled", "packageName: " + packName + " exists");
			isEnabled = entries.get(position).enabled.equals("1");
		}
		//If not found then is disabled
		Log.v("isAppEnabled", "packageName: " + packName + " isEnabled? " + isEnabled);
		return isEnabled;
	}

	/**
	 * Loads the stored entries, then adds each package from the apps_notification_enabled resource
	 * array as enabled ("1") unless an entry for it already exists.
	 */
	private void getNotificationsApp()
	{
    	Log.v("getNotificationsApp", "load entries---");
    	entries = NotificationAppHelper.getNotificationAppEntryList(null, null, this);
        List<String> defaultEnabledPackages = Arrays.asList(getResources().getStringArray(R.array.apps_notification_enabled));
		for (String packageName: defaultEnabledPackages) {
			if (!existsInEntries(packageName))
			{
				entries.add(new NotificationAppEntry(packageName, "1"));
			}
		}
	}

	private boolean existsInEntries(String packageName)
	{
		boolean found = false;
		if (entries != null)
		{
			for (int i = 0; i < entries.size() && !found; i++)
			{
				if (entries.get(i).packageName.equals(packageName))
					found = true;
			}
		}
		return found;
	}

	/**
	 * Only the first matching entry is changed, in memory; an unknown package is ignored and no
	 * entry is added.
	 */
	public void updateNotificationAppEnabled(String packageName, String enabled)
	{
		Log.v("updNotiAppEnabled", "packageName: " + packageName);
		boolean found = false;
		if (entries != null)
		{
			for (int i = 0; i < entries.size() && !found; i++)
			{
				if (entries.get(i).packageName.equals(packageName))
				{
					entries.get(i).enabled = enabled;
					found = true;
				}
			}
		}
	}

	/**
	 * Lets other components change an entry without holding the service; it does nothing when no
	 * service instance is set.
	 */
	public static void updateNotificationAppStatus(String packageName, String enabled) {
		Log.v("updNotiAppStatus", "packageName: " + packageName);
		if (instance != null)
		{
			instance.updateNotificationAppEnabled(packageName, enabled);
		}
	}

}
