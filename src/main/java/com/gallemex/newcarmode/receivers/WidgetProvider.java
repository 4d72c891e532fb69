/*
 * Drives a home-screen widget with a single button that toggles CarModeService. onUpdate paints
 * the button on or off from CarModeService.isRunning() and points it at an ACTION_CLICK broadcast
 * back to this provider. onReceive handles that click by stopping or starting the service,
 * swapping the icon and showing a toast. The static serviceIntent is shared by every provider
 * instance and is built lazily in onReceive when onUpdate has not run. onReceive stores its
 * context in a field before enableCarMode reads it.
 */
package com.gallemex.newcarmode.receivers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.gallemex.newcarmode.CarModeService;
import com.gallemex.newcarmode.R;
import com.gallemex.newcarmode.utils.Constants;

public class WidgetProvider extends AppWidgetProvider {

    private static final String ACTION_CLICK = "ACTION_CLICK";
    private static Intent serviceIntent;
    /**
     * Assigned at the start of each onReceive; enableCarMode uses it, so it must be set before
     * that method runs.
     */
    private Context context;
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        Log.v(Constants.DEBUG_LOG_TAG, "WidgetProvider onUpdate");

        int N = appWidgetIds.length;

        // Rebuilt on every update; it names only the service class, so stopService in onReceive
        // matches the service that was started.
        serviceIntent = new Intent(context, CarModeService.class);

        Log.v(Constants.DEBUG_LOG_TAG, "WidgetProvider N: "+N);
        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            // Get the layout for the App Widget and attach an on-click listener
            // to the button
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

            if(CarModeService.isRunning()){

                Log.v(Constants.DEBUG_LOG_TAG, "WidgetProvider onUpdate boton pausa");

                views.setImageViewResource(R.id.ibtPlayPause, R.drawable.ic_widget_on);
            }else{

                Log.v(Constants.DEBUG_LOG_TAG, "WidgetProvider onUpdate boton play");

                views.setImageViewResource(R.id.ibtPlayPause, R.drawable.ic_widget_off);
            }

            // Send a click broadcast back to this provider
            views.setOnClickPendingIntent(R.id.ibtPlayPause, getPendingSelfIntent(context, ACTION_CLICK));

            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Lets AppWidgetProvider dispatch system widget broadcasts, such as updates to onUpdate,
        // before the click check below.
        super.onReceive(context, intent);

        this.context = context;

        Log.v(Constants.DEBUG_LOG_TAG, "WidgetProvider onReceive");

        if (ACTION_CLICK.equals(intent.getAction())) {

            Log.v(Constants.DEBUG_LOG_TAG, "WidgetProvider ACTION_CLICK");

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            // Updating by component name applies the same views to every instance of this widget,
            // whereas onUpdate works per widget id.
            ComponentName watchWidget = new ComponentName(context, WidgetProvider.class);

            // Static fields do not survive process death, so a click can arrive in a new process
            // before any onUpdate has set this.
            if(serviceIntent == null) {
                serviceIntent = new Intent(context, CarModeService.class);
            }

            if (CarModeService.isRunning()) {

                Log.v(Constants.DEBUG_LOG_TAG, "WidgetProvider onReceive service is running");

                context.stopService(serviceIntent);
                remoteViews.setImageViewResource(R.id.ibtPlayPause, R.drawable.ic_widget_off);

                Toast toast = Toast.makeText(context, context.getString(R.string.service_stopped), Toast.LENGTH_SHORT);
                toast.show();

            } else {

               enableCarMode(remoteViews);
            }

            // The click target is set again because updateAppWidget with a freshly built
            // RemoteViews carries only what was set on it.
            remoteViews.setOnClickPendingIntent(R.id.ibtPlayPause, getPendingSelfIntent(context, ACTION_CLICK));

            appWidgetManager.updateAppWidget(watchWidget, remoteViews);
        }
    }

    private void enableCarMode(RemoteViews remoteViews){

        Log.v(Constants.DEBUG_LOG_TAG, "WidgetProvider onReceive service is not running");

        // From Android O, a background start needs startForegroundService, after which the service
        // must call startForeground within a few seconds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        }else{
            context.startService(serviceIntent);
        }

        remoteViews.setImageViewResource(R.id.ibtPlayPause, R.drawable.ic_widget_on);

        Toast toast = Toast.makeText(context, context.getString(R.string.service_started), Toast.LENGTH_SHORT);
        toast.show();
    }
    /**
     * Request code 0 with the same action gives an equal intent each call, so the system hands
     * back the same PendingIntent.
     */
    protected PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }
}
