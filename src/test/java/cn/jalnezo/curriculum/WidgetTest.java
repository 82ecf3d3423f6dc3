/*
 * Runs under Robolectric to check that the curriculum home-screen widget shows the first stored
 * course of the day and that the update service is started, driven and stopped around it. The
 * nested shadow turns AppWidgetManager's provider-wide update into per-widget updates, so that the
 * rendered views can be read back through ShadowAppWidgetManager. Each test creates a widget and
 * stores the course with storeTodaysFirstCourse, in the order its path needs. It then asserts on
 * the widget's first text line or on the services recorded by the application's shadow.
 */
package cn.jalnezo.curriculum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.jalnezo.curriculum.Services.UpdateWidgetService;
import cn.jalnezo.curriculum.Utils.DateUtil;
import cn.jalnezo.curriculum.Widget.CurriculumWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.HostUpdatesByProvider.class)
public class WidgetTest {
    /** Robolectric's widget host drops updates addressed to a provider: hand them to its widgets. */
    @Implements(AppWidgetManager.class)
    public static class HostUpdatesByProvider extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // getAppWidgetIds(provider) gives the ids created for that provider, so the same
            // RemoteViews is applied to each of them; with none created, nothing is updated.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    private void storeTodaysFirstCourse() throws Exception {
        // If getDayOfWeek() returns 2 and thisWeek is 5, the key is "myCurriculum_0_3_week_5", and
        // the _name and _room entries under it hold the course.
        String key = "myCurriculum_0_" + (DateUtil.getDayOfWeek() + 1) + "_week_" + MyApplication.thisWeek;
        // commit writes synchronously, so the values are in place before the widget or the service
        // reads them.
        app.getSharedPreferences("myCurriculum", Context.MODE_PRIVATE).edit()
                .putString(key + "_name", "高等数学").putString(key + "_room", "A101").commit();
    }

    private String firstLine(int widget) {
        // Reads appwidget_text_1 from the view the shadow built for that widget out of the latest
        // RemoteViews it received.
        return ((TextView) widgets.getViewFor(widget).findViewById(R.id.appwidget_text_1)).getText().toString();
    }

    @Test
    public void widgetShowsTodaysFirstCourse() throws Exception {
        storeTodaysFirstCourse();
        // Creating the widget runs the provider's update, which must render the stored course and
        // start the update service, as the next two assertions check.
        int widget = widgets.createWidget(CurriculumWidget.class, R.layout.curriculum_widget);
        assertEquals("高等数学@A101", firstLine(widget));
        // getNextStartedService takes the oldest recorded start off the shadow's list.
        assertEquals(UpdateWidgetService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void updateServiceRefreshesTheWidget() throws Exception {
        int widget = widgets.createWidget(CurriculumWidget.class, R.layout.curriculum_widget);
        // Nothing is stored yet, so an empty line here shows that the later text comes from the
        // service run and not from the widget's creation.
        assertEquals("", firstLine(widget));
        storeTodaysFirstCourse();
        // startCommand passes no flags and start id 1; the new views must reach the widget through
        // the shadow above.
        Robolectric.buildService(UpdateWidgetService.class).create().startCommand(0, 1);
        assertEquals("高等数学@A101", firstLine(widget));
    }

    @Test
    public void removingTheLastWidgetLeavesTheUpdateServiceStopped() {
        // The disabled broadcast stands for the removal of the provider's last widget, and the
        // provider must stop the service in reply.
        new CurriculumWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(UpdateWidgetService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // No start may be recorded after the service is destroyed, so destroying it must not start
        // it again.
        Robolectric.buildService(UpdateWidgetService.class).create().destroy();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void unlockingTheScreenStartsTheUpdateService() {
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // The broadcast is delivered on the main looper, so it must be idled before the started
        // service can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UpdateWidgetService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
