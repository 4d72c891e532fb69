/*
 * Shows the app's settings screen and keeps its checkboxes and two delay spinners in sync with
 * stored preferences. Preferences are read into the widgets each time the screen resumes and
 * written back each time it pauses, so there is no explicit save button. onCreate looks up the
 * views, wires the click handlers, sets up the notification section for the platform level and
 * fills the spinners. Toggling auto-answer or notification reading shows or hides the related
 * controls at once, and onResume reruns the same visibility methods after loading so the layout
 * matches the stored values. Call sub-options are stored as false whenever auto-answer is off.
 */
package com.gallemex.newcarmode;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gallemex.newcarmode.utils.Constants;
import com.gallemex.newcarmode.utils.PreferencesManager;

/**
 * Keeps no settings state of its own; every value lives in PreferencesManager under
 * Constants.PREFERENCES_NAME, and the fields below only hold view references.
 */
public class SettingsActivity extends Activity {

        protected CheckBox chkReadSMS;
        protected CheckBox chkReadSMSJustSender;
        protected CheckBox chkReadNotifications;
        protected CheckBox chkAutoAnswerCall;
        protected CheckBox chkSpeakAnswerAfterBeep;
        protected CheckBox chkAnswerWhenCallInProgress;
        protected CheckBox chkRejectCallUnknownNumber;
        protected CheckBox chkDoNotAskForNotificationAccess;
        protected TextView lblTranslationThanks;
        protected LinearLayout lytBeepDelay;
        protected LinearLayout lytReceiverDelay;
        protected Spinner spinnerBeepDelay;
        protected Spinner spinnerReceiverDelay;

        protected ScrollView scrollView;

        /**
         * Package-private views for the notification section, looked up in InitializeView and
         * shown or hidden by the three visibility methods below.
         */
        View NotificationDivider;
        TextView lblReadNotifications;
        Button btnReadNotifications;
        Button btnConfigureAppNotifications;
        Button btnPrivacyPolicy;
        View DoNotAskForNotificationAccessDivider;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must come before InitializeView, because findViewById searches the layout set here.
            setContentView(R.layout.settings);
            Log.v("New Car Mode", "oncreate settings");

            // The order matters: ConfigureReadNotifications and LoadSpinners use the fields that
            // InitializeView assigns. LoadSpinners must also run before onResume, because getIndex
            // scans the adapter's items and would find none without it.
            InitializeView();
            ConfigureReadNotifications();
            LoadSpinners();
        }

        @Override
        protected void onResume(){
            super.onResume();
            // Loading must come first, because the visibility methods below decide from the
            // checked state that LoadPreferences has just restored.
            LoadPreferences();
            setCheckVisibilitySMS();
            setCheckVisibilityCalls();
            setCheckVisibilityNotifications();
            setNotificationAccessVisibility();
        }

        private void InitializeView(){
            chkSpeakAnswerAfterBeep = findViewById(R.id.chkSpeakAnswerAfterBeep);
            chkReadSMS = findViewById(R.id.chkReadSMS);
            chkReadSMSJustSender = findViewById(R.id.chkReadSMSJustSender);
            chkReadNotifications = findViewById(R.id.chkReadNotifications);
            chkAutoAnswerCall = findViewById(R.id.chkAutoAnswerCall);
            chkAnswerWhenCallInProgress = findViewById(R.id.chkAnswerWhenCallInProgress);
            chkRejectCallUnknownNumber = findViewById(R.id.chkRejectCallUnknownNumber);

            NotificationDivider = findViewById(R.id.NotificationDivider);
            lblReadNotifications = findViewById(R.id.lblReadNotifications);
            btnReadNotifications = findViewById(R.id.btnReadNotifications);
            btnConfigureAppNotifications = findViewById(R.id.btnConfigureAppNotifications);
            btnPrivacyPolicy = findViewById(R.id.btnPrivacyPolicy);
            DoNotAskForNotificationAccessDivider = findViewById(R.id.DoNotAskForNotificationAccessDivider);
            chkDoNotAskForNotificationAccess = findViewById(R.id.chkDoNotAskForNotificationAccess);

            lytBeepDelay = findViewById(R.id.lytBeepDelay);
            lytReceiverDelay = findViewById(R.id.lytReceiverDelay);
            spinnerBeepDelay = findViewById(R.id.spinnerBeepDelay);
            spinnerReceiverDelay = findViewById(R.id.spinnerReceiverDelay);

            scrollView = findViewById(R.id.scrollView);

            lblTranslationThanks = findViewById(R.id.lblTranslationThanks);
            // Hides the translation credit when its text is empty, so it takes no space. The null
            // check lets a layout leave this view out.
            if(lblTranslationThanks!=null && lblTranslationThanks.getText().toString().equals("")){
                lblTranslationThanks.setVisibility(View.GONE);
            }

            // Each listener forwards to a public handler method, so the handlers can also be
            // called directly with any View.
            chkReadSMS.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingsActivity.this.chkReadSMS_OnClick(view);
                }
            });

            chkReadNotifications.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingsActivity.this.chkReadNotifications_OnClick(view);
                }
            });

            btnReadNotifications.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingsActivity.this.btnReadNotifications_OnClick(view);
                }
            });

            btnConfigureAppNotifications.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingsActivity.this.btnConfigureAppNotifications_OnClick(view);
                }
            });

            chkAutoAnswerCall.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingsActivity.this.chkAutoAnswerCall_OnClick(view);
                }
            });

            btnPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingsActivity.this.btnPrivacyPolicy_OnClick(view);
                }
            });
        }

        private void ConfigureReadNotifications(){

            // Notification listener access exists from API 18 onward, so on older devices the
            // whole section is removed. chkReadNotifications is still loaded and saved there, only
            // hidden.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // On API 18 and later these views are made visible here, but onResume then calls
                // setCheckVisibilityNotifications, which hides the label and both buttons again
                // when reading is unchecked.
                NotificationDivider.setVisibility(View.VISIBLE);
                chkReadNotifications.setVisibility(View.VISIBLE);
                lblReadNotifications.setVisibility(View.VISIBLE);
                btnReadNotifications.setVisibility(View.VISIBLE);
                btnConfigureAppNotifications.setVisibility(View.VISIBLE);
            } else {
                NotificationDivider.setVisibility(View.GONE);
                chkReadNotifications.setVisibility(View.GONE);
                lblReadNotifications.setVisibility(View.GONE);
                btnReadNotifications.setVisibility(View.GONE);
                btnConfigureAppNotifications.setVisibility(View.GONE);
            }
        }

        private void setNotificationAccessVisibility(){

            // The opt-out checkbox appears only from API 18 up to API 25, that is, below Android
            // O; on every other level it and its divider are removed.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                DoNotAskForNotificationAccessDivider.setVisibility(View.VISIBLE);
                chkDoNotAskForNotificationAccess.setVisibility(View.VISIBLE);
            } else {
                DoNotAskForNotificationAccessDivider.setVisibility(View.GONE);
                chkDoNotAskForNotificationAccess.setVisibility(View.GONE);
            }
        }

        private void LoadSpinners(){
            // One adapter is shared by both spinners, so both offer the same
            // Constants.DELAY_OPTIONS entries. SavePreferences parses the selected entry with
            // Integer.valueOf, so each entry must be the decimal text of an int.
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, Constants.DELAY_OPTIONS);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerBeepDelay.setAdapter(adapter);
            spinnerReceiverDelay.setAdapter(adapter);
        }

        private void LoadPreferences(){
            chkReadSMS.setChecked(PreferencesManager.getBoolean(this, Constants.PREFERENCES_NAME, Constants.PREFERENCES_KEY_READ_SMS_RECEIVED, Constants.PREFERENCES_KEY_READ_SMS_RECEIVED_DEFAULT_VALUE));
            chkReadSMSJustSender.setChecked(PreferencesManager.getBoolean(this, Constants.PREFERENCES_NAME, Constants.PREFERENCES_KEY_READ_SMS_RECEIVED_JUST_SENDER, Constants.PREFERENCES_KEY_READ_SMS_RECEIVED_JUST_SENDER_DEFAULT_VALUE));
            chkReadNotifications.setChecked(PreferencesManager.getBoolean(this, Constants.PREFERENCES_NAME, Constants.PREFERENCES_KEY_READ_NOTIFICATIONS, Constants.PREFERENCES_KEY_READ_NOTIFICATIONS_DEFAULT_VALUE));
            chkAutoAnswerCall.setChecked(PreferencesManager.getBoolean(this, Constants.PREFERENCES_NAME, Constants.PREFERENCES_KEY_AUTO_ANSWER_INCOMING_CALLS, Constants.PREFERENCES_KEY_AUTO_ANSWER_INCOMING_CALLS_DEFAULT_VALUE));
            chkSpeakAnswerAfterBeep.setChecked(PreferencesManager.getBoolean(this, Constants.PREFERENCES_NAME, Constants.PREFERENCES_KEY_ANSWER_AFTER_BEEP, Constants.PREFERENCES_KEY_ANSWER_AFTER_BEEP_DEFAULT_VALUE));
            chkAnswerWhenCallInProgress.setChecked(PreferencesManager.getBoolean(this, Constants.PREFERENCES_NAME, Constants.PREFERENCES_KEY_ANSWER_CALL_WHEN_ANOTHER_IN_PROGRESS, Constants.PREFERENCES_KEY_ANSWER_CALL_WHEN_ANOTHER_IN_PROGRESS_DEFAULT_VALUE));
            chkRejectCallUnknownNumber.setChecked(PreferencesManager.getBoolean(this, Constants.PREFERENCES_NAME, Constants.PREFERENCES_KEY_REJECT_CALLS_FROM_UNKNOWN_NUMBERS, Constants.PREFERENCES_KEY_REJECT_CALLS_FROM_UNKNOWN_NUMBERS_DEFAULT_VALUE));
            chkDoNotAskForNotificationAccess.setChecked(PreferencesManager.getBoolean(this, Constants.PREFERENCES_NAME, Constants.PREFERENCES_KEY_DO_NOT_ASK_FOR_NOTIFICATION_ACCESS, Constants.PREFERENCES_KEY_DO_NOT_ASK_FOR_NOTIFICATION_ACCESS_DEFAULT_VALUE));
            // The stored int is turned back into text and matched against the options. For
            // example, a stored 1500 becomes "1500" and selects that entry. A value not in the
            // list selects position 0, and that first option is what onPause then saves.
            spinnerBeepDelay.setSelection(getIndex(spinnerBeepDelay, String.valueOf(PreferencesManager.getInt(this, Constants.PREFERENCES_NAME, Constants.PREFERENCES_KEY_BEEP_DELAY, Constants.CALL_ANSWERING_BEEP_DELAY))));
            spinnerReceiverDelay.setSelection(getIndex(spinnerReceiverDelay, String.valueOf(PreferencesManager.getInt(this, Constants.PREFERENCES_NAME, Constants.PREFERENCES_KEY_RECEIVER_DELAY, Constants.RECEIVER_ACTION_MS_DELAY))));
        }

        private void SavePreferences(){

            // Each checkbox is written under the same key it was read from in LoadPreferences, so
            // the two methods must be kept in step when a setting is added.
            PreferencesManager.setBoolean(this, Constants.PREFERENCES_NAME, Constants.PREFERENCES_KEY_READ_SMS_RECEIVED, chkReadSMS.isChecked());
            PreferencesManager.setBoolean(this, Constants.PREFERENCES_NAME, Constants.PREFERENCES_KEY_READ_SMS_RECEIVED_JUST_SENDER, chkReadSMSJustSender.isChecked());
            PreferencesManager.setBoolean(this, Constants.PREFERENCES_NAME, Constants.PREFERENCES_KEY_READ_NOTIFICATIONS, chkReadNotifications.isChecked());
            PreferencesManager.setBoolean(this, Constants.PREFERENCES_NAME, Constants.PREFERENCES_KEY_AUTO_ANSWER_INCOMING_CALLS, chkAutoAnswerCall.isChecked());
            PreferencesManager.setBoolean(this, Constants.PREFERENCES_NAME, Constants.PREFERENCES_KEY_ANSWER_AFTER_BEEP, chkSpeakAnswerAfterBeep.isChecked());
            // These two are saved as false while auto-answer is unchecked, even if their own box
            // is still ticked. The next onResume therefore loads them as unchecked.
            PreferencesManager.setBoolean(this, Constants.PREFERENCES_NAME, Constants.PREFERENCES_KEY_ANSWER_CALL_WHEN_ANOTHER_IN_PROGRESS, chkAutoAnswerCall.isChecked() && chkAnswerWhenCallInProgress.isChecked());
            PreferencesManager.setBoolean(this, Constants.PREFERENCES_NAME, Constants.PREFERENCES_KEY_REJECT_CALLS_FROM_UNKNOWN_NUMBERS, chkAutoAnswerCall.isChecked() && chkRejectCallUnknownNumber.isChecked());
            PreferencesManager.setBoolean(this, Constants.PREFERENCES_NAME, Constants.PREFERENCES_KEY_DO_NOT_ASK_FOR_NOTIFICATION_ACCESS, chkDoNotAskForNotificationAccess.isChecked());
            // This needs a selected item whose text parses as an int. That holds whenever the
            // adapter from LoadSpinners has at least one numeric entry.
            PreferencesManager.setInt(this, Constants.PREFERENCES_NAME, Constants.PREFERENCES_KEY_BEEP_DELAY, Integer.valueOf(spinnerBeepDelay.getSelectedItem().toString()));
            PreferencesManager.setInt(this, Constants.PREFERENCES_NAME, Constants.PREFERENCES_KEY_RECEIVER_DELAY, Integer.valueOf(spinnerReceiverDelay.getSelectedItem().toString()));
        }

        /**
         * A linear scan that returns the first position whose item equals the given text, or 0
         * when nothing matches or the spinner is empty.
         */
        private int getIndex(Spinner spinner, String myString )
        {
            int index = 0;

            for (int i=0;i<spinner.getCount();i++){
                if ( spinner.getItemAtPosition(i).equals(myString)){
                    index = i;
                    break;
                }
            }
            return index;
        }

        /**
         * This calls setCheckVisibilitySMS, whose body is empty, so clicking the SMS checkbox
         * changes no other view. chkReadSMSJustSender keeps the visibility the layout gives it.
         */
        public void chkReadSMS_OnClick(View view) {

            setCheckVisibilitySMS();
        }

        public void chkAutoAnswerCall_OnClick(View view){

            setCheckVisibilityCalls();
        }

        /**
         * GONE, unlike INVISIBLE, also frees the layout space, so the screen closes up when
         * auto-answer is off. The same four views are restored together when it is ticked.
         */
        private void setCheckVisibilityCalls(){
            if(chkAutoAnswerCall.isChecked()){
                chkSpeakAnswerAfterBeep.setVisibility(View.VISIBLE);
                lytBeepDelay.setVisibility(View.VISIBLE);
                chkAnswerWhenCallInProgress.setVisibility(View.VISIBLE);
                chkRejectCallUnknownNumber.setVisibility(View.VISIBLE);
            } else {
                chkSpeakAnswerAfterBeep.setVisibility(View.GONE);
                lytBeepDelay.setVisibility(View.GONE);
                chkAnswerWhenCallInProgress.setVisibility(View.GONE);
                chkRejectCallUnknownNumber.setVisibility(View.GONE);
            }
        }

        private void setCheckVisibilitySMS(){

        }

        public void chkReadNotifications_OnClick(View view) {

            setCheckVisibilityNotifications();
        }

        /**
         * Only the label and the two buttons follow this checkbox. The divider and the checkbox
         * itself stay under the control of ConfigureReadNotifications.
         */
        private void setCheckVisibilityNotifications(){
            if (chkReadNotifications.isChecked()) {
                lblReadNotifications.setVisibility(View.VISIBLE);
                btnReadNotifications.setVisibility(View.VISIBLE);
                btnConfigureAppNotifications.setVisibility(View.VISIBLE);
            } else {
                lblReadNotifications.setVisibility(View.GONE);
                btnReadNotifications.setVisibility(View.GONE);
                btnConfigureAppNotifications.setVisibility(View.GONE);
            }
        }

        public void btnReadNotifications_OnClick(View view) {
            // Opens the system screen where the user grants notification listener access.
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            startActivity(intent);
        }

        public void btnConfigureAppNotifications_OnClick(View view){
            // Leaving for AppListActivity calls onPause, which saves the current values. Coming
            // back calls onResume, which reloads the screen from the stored preferences.
            startActivity(new Intent(this, AppListActivity.class));
        }

        @Override
        public void onPause(){
            super.onPause();

            // The save runs on every pause, including when the screen is left for the system
            // notification settings, the app list or the privacy page, or when it is recreated.
            // Values are never lost between those screens.
            this.SavePreferences();
        }

        public void btnPrivacyPolicy_OnClick(View view){
            // The link comes from a string resource, and Intent.ACTION_VIEW hands it to whichever
            // installed app handles that URI, usually a browser.
            Intent viewIntent =
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.privacy_policy_link)));
            startActivity(viewIntent);
        }
}
