package cn.jalnezo.curriculum.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateUtil {
    //今天是星期几：0 为星期一 … 6 为星期日
    public static int getDayOfWeek() throws ParseException {
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    //从 firstMonday（yyyy-MM-dd）那一周算起，今天是第几周
    public static int getWeekSince(String firstMonday) throws ParseException {
        long start = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(firstMonday).getTime();
        long days = (System.currentTimeMillis() - start) / (24 * 60 * 60 * 1000L);
        return (int) (days / 7) + 1;
    }
}
