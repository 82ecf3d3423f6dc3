/*
 * Shows today's five course slots in a home-screen widget, reading them from the "myCurriculum"
 * preferences, and keeps UpdateWidgetService running while any widget exists. updateAppWidget
 * finds the day and MyApplication.thisWeek, reads a name and a room for each slot, joins them as
 * "name@room", and pushes the result as RemoteViews. onUpdate refreshes every widget id and then
 * starts the service. onEnabled and most broadcasts also start it, and onDisabled stops it when
 * the last widget goes away.
 */
package cn.jalnezo.curriculum.Widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import cn.jalnezo.curriculum.MyApplication;
import cn.jalnezo.curriculum.R;
import cn.jalnezo.curriculum.Services.UpdateWidgetService;
import cn.jalnezo.curriculum.Utils.DateUtil;

import java.text.ParseException;

/**
 * Implementation of App Widget functionality.
 */
public class CurriculumWidget extends AppWidgetProvider {

    /**
     * One minute in milliseconds: 60 * 1000 = 60000.
     */
    private static final int UPDATE_DURATION = 60 * 1000;

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.curriculum_widget);
        // Starts at -1 so that when getDayOfWeek throws, the increment below gives 0 and the keys
        // are built with day 0.
        int nowDay = -1;
        try {
            nowDay = DateUtil.getDayOfWeek();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("myCurriculum", Context.MODE_PRIVATE);
        // The five slot indices step by two (0, 2, 4, 6, 8), so only entries stored under these
        // even indices are read.
        int classRoom = 0;
        int classRoom2 = 2;
        int classRoom3 = 4;
        int classRoom4 = 6;
        int classRoom5 = 8;
        // Stored keys use the day of week plus one
        nowDay++;
        // Key example: slot 2, nowDay 3, thisWeek 5 gives "myCurriculum_2_3_week_5_name". A
        // missing key yields "", which the checks below treat as an empty slot.
        String nameStr1 = sharedPreferences.getString("myCurriculum_"+classRoom+"_"+nowDay+"_week_" + MyApplication.thisWeek+"_name","");
        String nameStr2 = sharedPreferences.getString("myCurriculum_"+classRoom2+"_"+nowDay+"_week_" + MyApplication.thisWeek+"_name","");
        String nameStr3 = sharedPreferences.getString("myCurriculum_"+classRoom3+"_"+nowDay+"_week_" + MyApplication.thisWeek+"_name","");
        String nameStr4 = sharedPreferences.getString("myCurriculum_"+classRoom4+"_"+nowDay+"_week_" + MyApplication.thisWeek+"_name","");
        String nameStr5 = sharedPreferences.getString("myCurriculum_"+classRoom5+"_"+nowDay+"_week_" + MyApplication.thisWeek+"_name","");

        String classRoomStr1 = sharedPreferences.getString("myCurriculum_"+classRoom+"_"+nowDay+"_week_" + MyApplication.thisWeek+"_room","");
        String classRoomStr2 = sharedPreferences.getString("myCurriculum_"+classRoom2+"_"+nowDay+"_week_" + MyApplication.thisWeek+"_room","");
        String classRoomStr3 = sharedPreferences.getString("myCurriculum_"+classRoom3+"_"+nowDay+"_week_" + MyApplication.thisWeek+"_room","");
        String classRoomStr4 = sharedPreferences.getString("myCurriculum_"+classRoom4+"_"+nowDay+"_week_" + MyApplication.thisWeek+"_room","");
        String classRoomStr5 = sharedPreferences.getString("myCurriculum_"+classRoom5+"_"+nowDay+"_week_" + MyApplication.thisWeek+"_room","");
        // An empty name blanks the slot even when a room is stored, so a room never shows on its
        // own. Otherwise the text is "name@room", e.g. "Math@A101", and a missing room leaves
        // "Math@".
        if("".equals(nameStr1)){
            classRoomStr1 = "";
        }else{
            classRoomStr1 = nameStr1+"@"+classRoomStr1;
        }

        if("".equals(nameStr2)){
            classRoomStr2 = "";
        }else{
            classRoomStr2 = nameStr2+"@"+classRoomStr2;
        }

        if("".equals(nameStr3)){
            classRoomStr3 = "";
        }else{
            classRoomStr3 = nameStr3+"@"+classRoomStr3;
        }

        if("".equals(nameStr4)){
            classRoomStr4 = "";
        }else{
            classRoomStr4 = nameStr4+"@"+classRoomStr4;
        }

        if("".equals(nameStr5)){
            classRoomStr5 = "";
        }else{
            classRoomStr5 = nameStr5+"@"+classRoomStr5;
        }

        // Text views 1 to 5 take slots 0, 2, 4, 6 and 8 in that order, and empty slots clear any
        // earlier text.
        views.setTextViewText(R.id.appwidget_text_1, classRoomStr1);
        views.setTextViewText(R.id.appwidget_text_2, classRoomStr2);
        views.setTextViewText(R.id.appwidget_text_3, classRoomStr3);
        views.setTextViewText(R.id.appwidget_text_4, classRoomStr4);
        views.setTextViewText(R.id.appwidget_text_5, classRoomStr5);
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Each id gets its own RemoteViews built from a fresh read of the preferences, so all
            // widgets show the same day and week.
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
        // Started after every update round, not only on enable, so the service is running whenever
        // widgets have just been refreshed.
        Intent intent = new Intent(context,UpdateWidgetService.class);
        context.startService(intent);
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
        Intent intent = new Intent(context,UpdateWidgetService.class);
        context.startService(intent);
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
        Intent intent = new Intent(context,UpdateWidgetService.class);
        // Paired with the check in onReceive, which skips the restart for this same broadcast so
        // that the stop holds.
        context.stopService(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class first dispatches to onUpdate, onEnabled or onDisabled. The service start
        // below then runs for every broadcast this provider receives but the one that removes the
        // last widget, which leaves the service stopped.
        super.onReceive(context, intent);

        if (!AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(intent.getAction())) {
            Intent intent1 = new Intent(context,UpdateWidgetService.class);
            context.startService(intent1);
        }
    }
}
