package com.gallemex.newcarmode.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.gallemex.newcarmode.R;

// Class to manage showing and cancelling notifications
public class NotificationsManager {

    private Context context;
    private NotificationManager notificationManager;
    /**
     * One instance manages one notification ID. Posting again under the same ID replaces the
     * earlier notification.
     */
    private int notificationId;

    /**
     * Records whether this instance has a notification posted, so Destroy cancels at most once.
     */
    private Boolean isActive;

    public NotificationsManager(Context context, int notificationId){

        this.context = context;
        this.notificationId = notificationId;
        isActive = false;
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notifications need a channel on Android Oreo and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // NotificationChannel ID for Oreo and beyond.
            String NOTIFICATION_CHANNEL_ID = context.getString(R.string.notification_channel_id);

            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            // Once a channel exists, recreating it with the same ID does not change its
            // importance, lights or vibration. Only the name and description update.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, context.getString(R.string.notification_channel_name), importance);

            // Configure the notification channel.
            notificationChannel.setDescription(context.getString(R.string.notification_channel_name));
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            // Wait 0 ms, vibrate 1000 ms, pause 500 ms, vibrate 1000 ms.
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);

            // We need to add the Channel to NotificationManager
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    // Persistent in the sense that it cannot be closed
    public Notification BuildPersistentNotification(Class<?> activityClass, CharSequence contentTitle, CharSequence contentText, int icon){

        // The channel ID must match the one created in the constructor on O and later. Earlier
        // versions ignore it.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, context.getString(R.string.notification_channel_id))
                .setSmallIcon(icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setOngoing(true);

        Intent resultIntent = new Intent(context, activityClass);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // This ensures that navigating backward from the Activity leads out of
        // your application to the Home screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(activityClass);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT: every call reuses one PendingIntent and
        // overwrites its intent extras.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        mBuilder.setContentIntent(resultPendingIntent);

        return mBuilder.build();
    }

    public void showPersistentNotification(Class<?> activityClass, CharSequence contentTitle, CharSequence contentText, int icon){

        // Cancels whatever this instance posted before, so only one notification stays up.
        Destroy();

        isActive = true;

        // Both branches post under notificationId. They differ only in which NotificationManager
        // reference is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            mNotificationManager.notify(notificationId, BuildPersistentNotification(activityClass, contentTitle, contentText, icon));

        }else{
            notificationManager.notify(notificationId, BuildPersistentNotification(activityClass, contentTitle, contentText, icon));

        }
    }

    /**
     * Does nothing unless this instance has a notification posted. Repeated calls are no-ops.
     */
    public void Destroy(){

        if (isActive){

            notificationManager.cancel(notificationId);
            isActive = false;
        }
    }
}
