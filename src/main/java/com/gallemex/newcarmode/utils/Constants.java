/*
 * Gathers the app's shared values: the log tag, notification and request codes, intent actions and
 * extra keys, preference keys with their boolean defaults, delay choices and store addresses. The
 * action, key and preference strings share the package prefix plus a unique suffix.
 */
package com.gallemex.newcarmode.utils;

public class Constants {

    // Google ads User Id
    public static final String ADMOB_USER_ID = "ca-app-pub-0000000000000000/0000000000";

    // Delay for Answering Call
    public static final int CALL_ANSWERING_BEEP_DELAY = 2000;

    // Delay for receiver actions
    public static final int RECEIVER_ACTION_MS_DELAY = 2000;

    // Notification ID
    public static final int NOTIFICATION_ID = 653442;

    // TextToSpeech check ID
    public static final int TTS_DATA_CHECK_CODE = 653442;

    // Service Notification ID
    public static final int NOTIFICATION_ID_SERVICE = 653443;

    // DEBUG Tag
    public static final String DEBUG_LOG_TAG ="New Car Mode";
    public static final String LOG_REQUESTED = "com.gallemex.newcarmode.Values.LOG_REQUESTED";

    // Intents
    public static final String SETTINGS_ACTIVITY = "com.gallemex.newcarmode.Values.SETTINGS_ACTIVITY";
    public static final String REJECT_CALL_VALUE = "com.gallemex.newcarmode.Values.REJECT_CALL_VALUE";
    public static final String ACCEPT_CALL_VALUE = "com.gallemex.newcarmode.Values.ACCEPT_CALL_VALUE";
    public static final String CAR_MODE_SERVICE = "com.gallemex.newcarmode.Values.CAR_MODE_SERVICE";
    /**
     * Optional extra; CarModeServiceReceiver copies it to the activity only when the key is
     * present and the value is not an empty string.
     */
    public static final String CAR_MODE_SERVICE_LOG_EXTRA = "com.gallemex.newcarmode.Values.CAR_MODE_SERVICE_LOG_EXTRA";
    public static final String CAR_MODE_SERVICE_LOG_EXTRA_CALL = "com.gallemex.newcarmode.Values.CAR_MODE_SERVICE_LOG_EXTRA_CALL";
    /**
     * Key for the status text; CarModeServiceReceiver forwards it to MAIN_ACTIVITY unless it is an
     * empty string.
     */
    public static final String CAR_MODE_SERVICE_LOG_MESSAGE = "com.gallemex.newcarmode.Values.CAR_MODE_SERVICE_LOG_MESSAGE";
    public static final String CAR_MODE_SERVICE_STATUS_INTENT = "com.gallemex.newcarmode.Values.CAR_MODE_SERVICE_STATUS_INTENT";
    /**
     * The only action CarModeServiceReceiver reacts to; broadcasts with any other action are
     * ignored.
     */
    public static final String CAR_MODE_SERVICE_STATUS_RECEIVED = "com.gallemex.newcarmode.Values.CAR_MODE_SERVICE_STATUS_RECEIVED";
    /**
     * Used as an implicit Intent action to start the main activity, so the manifest needs an
     * activity intent filter with this exact string and the default category.
     */
    public static final String MAIN_ACTIVITY = "com.gallemex.newcarmode.Values.MAIN_ACTIVITY";

    // Intent Tags
    public static final String RECEIVED_CALL_TAG = "com.gallemex.newcarmode.Values.RECEIVED_CALL_TAG";
    public static final String AUTO_ANSWER_INTENT_SERVICE = "com.gallemex.newcarmode.Values.AUTO_ANSWER_INTENT_SERVICE";
    public static final String ACCEPT_OR_REJECT_CALL_TAG = "com.gallemex.newcarmode.Values.ACCEPT_OR_REJECT_CALL_TAG";
    public static final String INCOMING_CALL_UTTERANCE_TAG = "com.gallemex.newcarmode.Values.INCOMING_CALL_UTTERANCE_TAG";
    public static final String RECEIVED_CALL_ACCEPTED_TAG = "com.gallemex.newcarmode.Values.RECEIVED_CALL_ACCEPTED_TAG";
    public static final String RECEIVED_MESSAGE_BODIES_TAG = "com.gallemex.newcarmode.Values.RECEIVED_MESSAGE_BODIES_TAG";
    public static final String RECEIVED_MESSAGE_SENDERS_TAG = "com.gallemex.newcarmode.Values.RECEIVED_MESSAGE_SENDERS_TAG";
    public static final String RECEIVED_CALL_ENDED_TAG = "com.gallemex.newcarmode.Values.RECEIVED_CALL_ENDED_TAG";
    public static final String SMS_RECEIVED_UTTERANCE_TAG = "com.gallemex.newcarmode.Values.SMS_RECEIVED_UTTERANCE_TAG";
    public static final String RECEIVED_PACKAGE_CHANGED_TAG = "com.gallemex.newcarmode.Values.RECEIVED_PACKAGE_CHANGED_TAG";


    // Share Values
    public static final String PREFERENCES_NAME = "com.gallemex.newcarmode.Values.PREFERENCES_NAME";
    /**
     * Each boolean key here pairs with a *_DEFAULT_VALUE constant below, which gives the value to
     * use while the key has not been stored.
     */
    public static final String PREFERENCES_KEY_ANSWER_AFTER_BEEP = "com.gallemex.newcarmode.Values.PREFERENCES_KEY_ANSWER_AFTER_BEEP";
    public static final String PREFERENCES_KEY_READ_SMS_RECEIVED = "com.gallemex.newcarmode.Values.PREFERENCES_KEY_READ_SMS_RECEIVED";
    public static final String PREFERENCES_KEY_READ_SMS_RECEIVED_JUST_SENDER = "com.gallemex.newcarmode.Values.PREFERENCES_KEY_READ_SMS_RECEIVED_JUST_SENDER";
    public static final String PREFERENCES_KEY_READ_NOTIFICATIONS = "com.gallemex.newcarmode.Values.PREFERENCES_KEY_READ_NOTIFICATIONS";
    public static final String PREFERENCES_KEY_AUTO_ANSWER_INCOMING_CALLS = "com.gallemex.newcarmode.Values.PREFERENCES_KEY_AUTO_ANSWER_INCOMING_CALLS";
    public static final String PREFERENCES_KEY_ANSWER_CALL_WHEN_ANOTHER_IN_PROGRESS = "com.gallemex.newcarmode.Values.PREFERENCES_KEY_ANSWER_CALL_WHEN_ANOTHER_IN_PROGRESS";
    public static final String PREFERENCES_KEY_REJECT_CALLS_FROM_UNKNOWN_NUMBERS = "com.gallemex.newcarmode.Values.PREFERENCES_KEY_REJECT_CALLS_FROM_UNKNOWN_NUMBERS";
    /**
     * Unlike the boolean keys, the two delay keys have no default constant;
     * CALL_ANSWERING_BEEP_DELAY and RECEIVER_ACTION_MS_DELAY both hold 2000, and "2000" is one of
     * the DELAY_OPTIONS entries.
     */
    public static final String PREFERENCES_KEY_RECEIVER_DELAY = "com.gallemex.newcarmode.Values.PREFERENCES_KEY_RECEIVER_DELAY";
    public static final String PREFERENCES_KEY_BEEP_DELAY = "com.gallemex.newcarmode.Values.PREFERENCES_KEY_BEEP_DELAY";
    public static final String PREFERENCES_KEY_DO_NOT_ASK_FOR_NOTIFICATION_ACCESS = "com.gallemex.newcarmode.Values.PREFERENCES_KEY_DO_NOT_ASK_FOR_NOTIFICATION_ACCESS";

    /**
     * Boxed Boolean constants; they unbox automatically when passed where a boolean is expected,
     * such as SharedPreferences.getBoolean.
     */
    public static final Boolean PREFERENCES_KEY_ANSWER_AFTER_BEEP_DEFAULT_VALUE = false;
    public static final Boolean PREFERENCES_KEY_READ_SMS_RECEIVED_DEFAULT_VALUE = true;
    public static final Boolean PREFERENCES_KEY_READ_SMS_RECEIVED_JUST_SENDER_DEFAULT_VALUE = false;
    public static final Boolean PREFERENCES_KEY_READ_NOTIFICATIONS_DEFAULT_VALUE = false;
    public static final Boolean PREFERENCES_KEY_AUTO_ANSWER_INCOMING_CALLS_DEFAULT_VALUE = true;
    public static final Boolean PREFERENCES_KEY_ANSWER_CALL_WHEN_ANOTHER_IN_PROGRESS_DEFAULT_VALUE = false;
    public static final Boolean PREFERENCES_KEY_REJECT_CALLS_FROM_UNKNOWN_NUMBERS_DEFAULT_VALUE = true;
    public static final Boolean PREFERENCES_KEY_DO_NOT_ASK_FOR_NOTIFICATION_ACCESS_DEFAULT_VALUE = false;

    // DB Variables
    public static final int DATABASE_VERSION_CREATION = 1;

    /**
     * Ten entries in ascending order, from 100 up to 6000, kept as strings, so a choice must be
     * parsed, for example with Integer.parseInt, before it can be used as a number.
     */
    public static final String[] DELAY_OPTIONS = { "100", "200", "500", "1000", "1500", "2000", "3000", "4000", "5000", "6000" };

    /**
     * Equals the fully qualified name of CarModeService; renaming or moving that class leaves this
     * string stale without any compile error.
     */
    public static final String CAR_MODE_SERVICE_CLASSNAME = "com.gallemex.newcarmode.CarModeService";

    /**
     * The market: form targets the store app and the https form targets a browser, both for this
     * app's package id.
     */
    public static final String GOOGLE_PLAY_APP_ADDRESS = "market://details?id=com.gallemex.newcarmode";
    public static final String GOOGLE_PLAY_URL_ADDRESS = "https://play.google.com/store/apps/details?id=com.gallemex.newcarmode";
}
