package cn.jalnezo.curriculum;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.jalnezo.curriculum.Utils.DateUtil;

import java.text.ParseException;

public class MyApplication extends Application {
    //本学期第一周的周一
    private static final String TERM_FIRST_MONDAY = "2026-09-07";

    public static int thisWeek;
    public static int thisVersion;
    public static String thisVersionName;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            thisWeek = DateUtil.getWeekSince(TERM_FIRST_MONDAY);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            thisVersion = info.versionCode;
            thisVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    //带进度圈和提示文字的加载框
    public static Dialog createLoadingDialog(Context context, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        return dialog;
    }
}
