/*
 * Creates one widget for WidgetProvider through the shadow AppWidgetManager and follows its
 * play/pause button: off icon at first, a tap starts CarModeService with a toast and the on icon,
 * a tap while running stops it, and destroying the service turns the icon off, after which a tap
 * starts it again. The Launcher shadow handles updates sent by provider name and partial updates,
 * so both reach the views the test inspects.
 */
package com.gallemex.newcarmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.gallemex.newcarmode.receivers.WidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/** The home-screen widget. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetProviderTest.Launcher.class)
public class WidgetProviderTest {

    /** The launcher's part: an update by provider redraws its widgets from the views given, a partial one changes them. */
    @Implements(AppWidgetManager.class)
    public static class Launcher extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Applies the same views to every widget id of that provider.
            updateAppWidget(getAppWidgetIds(provider), views);
        }

        @Implementation
        protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
            // A partial update reapplies only the given actions to each existing view, so what was
            // set earlier, such as the click, stays.
            for (int id : appWidgetIds) views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /** Taps the widget's button as it is drawn now: it must still have its click. */
    private void click(ShadowAppWidgetManager widgets, int id) {
        // performClick returns true only when a click listener ran, so false means the redrawn
        // button lost its click.
        assertTrue(button(widgets, id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ImageView button(ShadowAppWidgetManager widgets, int id) {
        return widgets.getViewFor(id).findViewById(R.id.ibtPlayPause);
    }

    private int icon(ShadowAppWidgetManager widgets, int id) {
        // The resource id the drawable was created from tells which icon is shown.
        return shadowOf(button(widgets, id).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void widget_showsState_andClicksStartAndStopCarMode() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Each full update rebuilds the views from the layout, so a click left out of an update
        // would show up as lost.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
        assertEquals(R.drawable.ic_widget_off, icon(widgets, id));

        click(widgets, id);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CarModeService.class.getName(), started.getComponent().getClassName());
        assertEquals(app.getString(R.string.service_started), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_widget_on, icon(widgets, id));

        ServiceController<CarModeService> service = Robolectric.buildService(CarModeService.class, started).create().startCommand(0, 1);
        assertEquals(R.drawable.ic_widget_on, icon(widgets, id));
        click(widgets, id);
        // The tap asks for a stop, but this instance lives until destroyed below, so the icon
        // switches off only after destroy.
        assertEquals(CarModeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.service_stopped), ShadowToast.getTextOfLatestToast());
        service.destroy();
        assertEquals(R.drawable.ic_widget_off, icon(widgets, id));
        click(widgets, id);
        assertEquals(CarModeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
