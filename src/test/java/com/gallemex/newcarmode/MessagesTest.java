/*
 * Drives a running CarModeService through ServiceHost with SMS broadcasts, phone-state broadcasts
 * and notifications handed to the listener service, then checks the exact list of texts the shadow
 * text-to-speech engine received. A new host is built before each test and its service is
 * destroyed after it, so spoken text and service state do not carry from one test to the next.
 * Preferences are committed between events, and the assertions show that later events follow the
 * new values.
 */
package com.gallemex.newcarmode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import com.gallemex.newcarmode.dbhelpers.NotificationAppHelper;
import com.gallemex.newcarmode.entries.NotificationAppEntry;
import com.gallemex.newcarmode.receivers.PackageChangeReceiver;
import com.gallemex.newcarmode.utils.Constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SMS and notifications read aloud, and installed-app changes. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /** A GSM SMS-DELIVER PDU from 5551234 saying "Hi". */
    private static final String PDU = "00040781551532F4000012101000000000" + "02C834";

    private ServiceHost host;

    @Before
    public void startCarMode() {
        // Building the host creates and starts the service and completes the speech engine's init,
        // so each test begins with car mode running and speech ready.
        host = new ServiceHost();
    }

    @After
    public void stopCarMode() {
        // Ends the service lifecycle the host started, so the next test's host builds its own
        // service instead of reusing this one.
        host.service.destroy();
    }

    private Intent sms() {
        // Two hex characters make one byte, so the array is half the string's length.
        byte[] pdu = new byte[PDU.length() / 2];
        for (int i = 0; i < pdu.length; i++) {
            // Byte i comes from characters 2i and 2i+1 read as base 16; for example "C8" parses to
            // 200, which the byte cast stores as -56.
            pdu[i] = (byte) Integer.parseInt(PDU.substring(2 * i, 2 * i + 2), 16);
        }
        // Packs the PDU the way the platform's SMS-received broadcast carries it: an Object[] of
        // byte arrays under "pdus", with "3gpp" naming the GSM format.
        return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp");
    }

    @Test
    public void sms_fromAContact_isReadAloud() {
        // The sender's number is the one the fake contacts provider knows, so the message is
        // announced with the name Alice rather than the number.
        host.broadcast(sms());

        assertEquals(Collections.singletonList("Message from Alice: Hi"), host.spoken());
    }

    @Test
    public void sms_justSender_off_andDuringACall() {
        // With the just-sender option on, only the sender is announced and the body is left out.
        host.setPreference(Constants.PREFERENCES_KEY_READ_SMS_RECEIVED_JUST_SENDER, true);
        host.broadcast(sms());
        assertEquals(Collections.singletonList("Message from Alice"), host.spoken());

        // With SMS reading off, this message adds nothing, so the list still holds the single
        // entry from before.
        host.setPreference(Constants.PREFERENCES_KEY_READ_SMS_RECEIVED, false);
        host.broadcast(sms());
        assertEquals(1, host.spoken().size());

        host.setPreference(Constants.PREFERENCES_KEY_READ_SMS_RECEIVED, true);
        // An OFFHOOK state means a call is in progress; a message arriving then must stay silent
        // even though reading is back on.
        host.broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        host.broadcast(sms());
        assertEquals(1, host.spoken().size());
    }

    @Test
    public void notification_fromAnEnabledApp_isReadAloud() {
        // Notification reading starts off in a fresh preference store, as the next test shows, so
        // it is switched on first.
        host.setPreference(Constants.PREFERENCES_KEY_READ_NOTIFICATIONS, true);
        host.notify("posted", "com.whatsapp", "Bob", "hello");

        assertEquals(Collections.singletonList("Notification: Bob: hello"), host.spoken());
    }

    @Test
    public void notifications_repeatsRemovalsAndTheAppsNotRead() {
        // Telegram is stored disabled ("0"); the plain restart lets the service load the store's
        // app list before any notification arrives.
        NotificationAppHelper.add(new NotificationAppEntry("org.telegram.messenger", "0"), host.app);
        host.service.get().onStartCommand(new Intent(), 0, 2);
        host.notify("posted", "com.whatsapp", "Bob", "hello");
        // setting off
        assertEquals(Collections.emptyList(), host.spoken());

        // Of the six events below, the assertion expects exactly two spoken texts; posts from a
        // disabled app, an unlisted app and this app's own package must add nothing.
        host.setPreference(Constants.PREFERENCES_KEY_READ_NOTIFICATIONS, true);
        host.notify("posted", "com.whatsapp", "Bob", "hello");
        host.notify("posted", "com.whatsapp", "Bob", "hello there");
        host.notify("removed", "com.whatsapp", "Bob", "hello there");
        host.notify("posted", "org.telegram.messenger", "Carol", "hi");
        host.notify("posted", "com.example.unlisted", "Dan", "hi");
        host.notify("posted", host.app.getPackageName(), "New Car Mode", "on");

        // The second entry keeps only " there": "hello there" with the already spoken "hello"
        // taken off, and an empty sender part.
        assertEquals(Arrays.asList("Notification: Bob: hello", "Notification:  there"), host.spoken());
    }

    @Test
    public void packageChange_reloadsTheNotificationApps() {
        host.setPreference(Constants.PREFERENCES_KEY_READ_NOTIFICATIONS, true);
        // The entry is stored enabled, but the running service has not reloaded its list, so Eve's
        // first message stays silent.
        NotificationAppHelper.add(new NotificationAppEntry("com.example.chat", "1"), host.app);
        host.notify("posted", "com.example.chat", "Eve", "hi");
        assertEquals(Collections.emptyList(), host.spoken());

        // Robolectric's broadcasts ignore a manifest filter's data scheme: the package manager
        // resolves the receiver and the test delivers to it, as the system does
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.chat"));
        List<ResolveInfo> receivers = host.app.getPackageManager().queryBroadcastReceivers(added, 0);
        // The first resolved receiver must be PackageChangeReceiver, which shows the manifest
        // registers it for the package-added action.
        assertEquals(PackageChangeReceiver.class.getName(), receivers.get(0).activityInfo.name);
        new PackageChangeReceiver().onReceive(host.app, added);
        // The receiver's visible effect is a service start carrying the changed package name;
        // handing that intent to the running service makes the new entry take effect.
        Intent start = shadowOf(host.app).getNextStartedService();
        assertEquals("com.example.chat", start.getStringExtra(Constants.RECEIVED_PACKAGE_CHANGED_TAG));
        host.service.get().onStartCommand(start, 0, 2);

        host.notify("posted", "com.example.chat", "Eve", "hi again");
        assertEquals(Collections.singletonList("Notification: Eve: hi again"), host.spoken());
    }
}
