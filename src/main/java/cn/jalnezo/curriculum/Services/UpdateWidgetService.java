/*
 * Keeps the home-screen CurriculumWidget showing today's courses by rebuilding its RemoteViews
 * from the myCurriculum preferences. updetaWidget does the work. It is called on start commands,
 * once a minute from a Timer thread started in onCreate, and once more on destroy. The weekday
 * from DateUtil and the shared MyApplication.thisWeek together pick which stored entries are read.
 * When destroyed while any CurriculumWidget is still placed, the service starts itself again, and
 * MyReceiver also restarts it on USER_PRESENT.
 */
package cn.jalnezo.curriculum.Services;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.widget.RemoteViews;

import cn.jalnezo.curriculum.MyApplication;
import cn.jalnezo.curriculum.R;
import cn.jalnezo.curriculum.Recever.MyReceiver;
import cn.jalnezo.curriculum.Utils.DateUtil;
import cn.jalnezo.curriculum.Widget.CurriculumWidget;

import java.text.ParseException;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateWidgetService extends Service {
    /**
     * Created in onCreate and cancelled in onDestroy; its single background thread runs task.
     */
    private Timer timer;
    private TimerTask task;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {

        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                updetaWidget();
            }
        };
        // A delay of 0 runs the first refresh at once, then every 60 000 ms, on the Timer's thread
        // rather than the main thread.
        timer.schedule(task,0,60*1000);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Cancelling first stops the periodic runs, so none can follow the final refresh below.
        timer.cancel();
        updetaWidget();
        // Restarts only while at least one CurriculumWidget instance exists; with none, the
        // service stays stopped.
        if (AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, CurriculumWidget.class)).length > 0)
            startService(new Intent(this, UpdateWidgetService.class));
    }

    public void updetaWidget() {
        ComponentName cn = new ComponentName(this, CurriculumWidget.class);
        RemoteViews rv = new RemoteViews(getPackageName(), R.layout.curriculum_widget);

        // Stays -1 if DateUtil throws, which makes every key below use day index 0.
        int nowDay = -1;

        try {
            nowDay = DateUtil.getDayOfWeek();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SharedPreferences prf = this.getSharedPreferences("myCurriculum", Context.MODE_PRIVATE); // 私有数据

        // Keys follow myCurriculum_<slot>_<nowDay+1>_week_<thisWeek>_name; for example, nowDay 2
        // and thisWeek 5 read myCurriculum_0_3_week_5_name. Slots 0, 2, 4, 6 and 8 feed the five
        // widget lines in order.
        String course01 = prf.getString("myCurriculum_0_" + (nowDay + 1) + "_week_" + MyApplication.thisWeek + "_name", "");
        String course02 = prf.getString("myCurriculum_2_" + (nowDay + 1) + "_week_" + MyApplication.thisWeek + "_name", "");
        String course03 = prf.getString("myCurriculum_4_" + (nowDay + 1) + "_week_" + MyApplication.thisWeek + "_name", "");
        String course04 = prf.getString("myCurriculum_6_" + (nowDay + 1) + "_week_" + MyApplication.thisWeek + "_name", "");
        String course05 = prf.getString("myCurriculum_8_" + (nowDay + 1) + "_week_" + MyApplication.thisWeek + "_name", "");
        String classroom01 = prf.getString("myCurriculum_0_" + (nowDay + 1) + "_week_" + MyApplication.thisWeek + "_room", "");
        String classroom02 = prf.getString("myCurriculum_2_" + (nowDay + 1) + "_week_" + MyApplication.thisWeek + "_room", "");
        String classroom03 = prf.getString("myCurriculum_4_" + (nowDay + 1) + "_week_" + MyApplication.thisWeek + "_room", "");
        String classroom04 = prf.getString("myCurriculum_6_" + (nowDay + 1) + "_week_" + MyApplication.thisWeek + "_room", "");
        String classroom05 = prf.getString("myCurriculum_8_" + (nowDay + 1) + "_week_" + MyApplication.thisWeek + "_room", "");

        /**
         * Following code is for removing empty courses;
         */
        String c01 = !"".equals(course01) ? course01 + "@" + classroom01 : "";
        // Each line shows name@room, so Math and A101 give Math@A101; an empty name blanks the
        // line even if a room is stored, overwriting text left from an earlier day.
        String c02 = !"".equals(course02) ? course02 + "@" + classroom02 : "";
        String c03 = !"".equals(course03) ? course03 + "@" + classroom03 : "";
        String c04 = !"".equals(course04) ? course04 + "@" + classroom04 : "";
        String c05 = !"".equals(course05) ? course05 + "@" + classroom05 : "";

        rv.setTextViewText(R.id.appwidget_text_1, c01);
        rv.setTextViewText(R.id.appwidget_text_2, c02);
        rv.setTextViewText(R.id.appwidget_text_3, c03);
        rv.setTextViewText(R.id.appwidget_text_4, c04);
        rv.setTextViewText(R.id.appwidget_text_5, c05);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        // One RemoteViews goes to every instance of CurriculumWidget, so all placed copies show
        // the same day.
        appWidgetManager.updateAppWidget(cn, rv);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        updetaWidget();
        // START_STICKY_COMPATIBILITY lets the system recreate the service after killing it,
        // without promising another onStartCommand call.
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        updetaWidget();

        // MyReceiver answers USER_PRESENT by starting this service again; Integer.MAX_VALUE
        // priority asks for delivery ahead of other receivers of that broadcast.
        IntentFilter screenOnFilter = new IntentFilter("android.intent.action.USER_PRESENT");
        screenOnFilter.setPriority(Integer.MAX_VALUE);

        MyReceiver receiver = new MyReceiver();
        registerReceiver(receiver, screenOnFilter);
        super.onStart(intent, startId);
    }
}
