package com.gallemex.newcarmode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.gallemex.newcarmode.receivers.WidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/** J8: the home-screen widget. */
@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void widget_showsState_andClicksStartAndStopCarMode() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        View widget = widgets.getViewFor(widgets.createWidget(WidgetProvider.class, R.layout.widget_layout));
        ImageView button = widget.findViewById(R.id.ibtPlayPause);
        assertEquals(R.drawable.ic_widget_off, shadowOf(button.getDrawable()).getCreatedFromResId());

        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CarModeService.class.getName(), started.getComponent().getClassName());
        assertEquals(app.getString(R.string.service_started), ShadowToast.getTextOfLatestToast());

        ServiceController<CarModeService> service = Robolectric.buildService(CarModeService.class, started).create().startCommand(0, 1);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CarModeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.service_stopped), ShadowToast.getTextOfLatestToast());
        service.destroy();
    }
}
