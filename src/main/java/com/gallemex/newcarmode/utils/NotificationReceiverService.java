/*
 * Converts each status-bar notification event into a plain local broadcast carrying the posting
 * package, ticker, title, text and whether it was posted or removed. Receivers get strings, not
 * CharSequence or Notification objects.
 */
package com.gallemex.newcarmode.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The system binds it only after the user grants notification access in settings. Each posted and
 * removed notification goes to CarModeService as the local broadcast "Msg".
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NotificationReceiverService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        sendNotice(sbn, "posted");
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        sendNotice(sbn, "removed");
    }

    /**
     * LocalBroadcastManager keeps the broadcast inside this app's process and queues it for
     * delivery on the main thread.
     */
    private void sendNotice(StatusBarNotification sbn, String action) {
        Notification notification = sbn.getNotification();
        Bundle extras = notification.extras;
        Intent msg = new Intent("Msg");
        msg.putExtra("package", sbn.getPackageName());
        msg.putExtra("ticker", toText(notification.tickerText));
        // A notification without a title or text puts a null extra here, not an empty string.
        msg.putExtra("title", toText(extras.getCharSequence(Notification.EXTRA_TITLE)));
        msg.putExtra("text", toText(extras.getCharSequence(Notification.EXTRA_TEXT)));
        // Always "posted" or "removed", which tells receivers whether to add or drop the notice.
        msg.putExtra("action", action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(msg);
    }

    /**
     * Flattens styled text to a plain String and passes null through, so absent fields stay null
     * in the Intent.
     */
    private static String toText(CharSequence charSequence) {
        return charSequence == null ? null : charSequence.toString();
    }
}
