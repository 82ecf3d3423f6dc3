/*
 * Starts UpdateWidgetService on each broadcast it receives; the service registers it for
 * USER_PRESENT, so unlocking the device refreshes the widget.
 */
package cn.jalnezo.curriculum.Recever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jalnezo.curriculum.Services.UpdateWidgetService;

public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, UpdateWidgetService.class));
    }
}
