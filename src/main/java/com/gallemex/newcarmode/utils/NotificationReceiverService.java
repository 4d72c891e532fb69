package com.gallemex.newcarmode.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.service.notification.NotificationListenerService;

/**
 * Empty listener. The system binds it only after the user grants notification access in settings.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NotificationReceiverService extends NotificationListenerService {
}
