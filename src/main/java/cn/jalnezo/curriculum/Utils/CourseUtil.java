/*
 * Expands week descriptions into comma-terminated week lists, and adds small helpers for parity,
 * random digit strings and Chinese weekday names. FomartCourse picks one expansion mode for the
 * whole input. It then hands each a~b range it finds through MyRegular.matcher to the helper for
 * that mode.
 */
package cn.jalnezo.curriculum.Utils;

import java.util.ArrayList;
import java.util.Random;

public class CourseUtil {//格式化课程字段
    /**
     * With ranges, 单 anywhere keeps odd weeks; otherwise 双 keeps even weeks, and with neither all
     * weeks are kept. For example, 1~5单 gives 1,3,5, and 2~6双 gives 2,4,6,. Without ranges, each
     * bare number is listed, so 3,5 gives 3,5,. Every listed week is followed by a comma.
     */
    public static String FomartCourse(String s_t) {
        String s_f = "";
        ArrayList<String> aals = MyRegular.matcher(s_t, "(\\d+~\\d+)");
        if (aals.size() > 0) {
            if (MyRegular.matcher(s_t, "双|单").size() > 0) {
                if (MyRegular.matcher(s_t, "(单)").size() > 0) {
                    ArrayList<String> aal = MyRegular.matcher(s_t, "(\\d+~\\d+)");
                    for (int i = 0; i < aal.size(); i++) {
                        String s_a2b = aal.get(i).toString();
                        s_f = s_f + singularFomartA2B(s_a2b);
                    }
                }else{
                    ArrayList<String> aal = MyRegular.matcher(s_t, "(\\d+~\\d+)");
                    for (int i = 0; i < aal.size(); i++) {
                        String s_a2b = aal.get(i).toString();
                        s_f = s_f + dualFomartA2B(s_a2b);
                    }
                }
            } else {
                ArrayList<String> aal = MyRegular.matcher(s_t, "(\\d+~\\d+)");
                for (int i = 0; i < aal.size(); i++) {
                    String s_a2b = aal.get(i).toString();
                    s_f = s_f + FomartA2B(s_a2b);
                }
            }
        } else {
            ArrayList<String> aal = MyRegular.matcher(s_t, "\\d+");
            for (int i = 0; i < aal.size(); i++) {
                String s_a2b = aal.get(i).toString();
                s_f = s_f + s_a2b + ",";
            }
        }
        return s_f;
    }

    /**
     * Uses the first two numbers as inclusive bounds, so 3~5 gives 3,4,5,; a start above the end
     * gives an empty result.
     */
    private static String FomartA2B(String s_f) {
        String s_t = "";
        ArrayList<String> aal = MyRegular.matcher(s_f, "(\\d+)");
        int int_c = Integer.parseInt(aal.get(0).toString());
        while (int_c <= Integer.parseInt(aal.get(1).toString())) {
            s_t = s_t + int_c + ",";
            int_c++;
        }
        return s_t;
    }

    /**
     * Same bounds as FomartA2B, but only odd weeks are kept, so 2~6 gives 3,5,.
     */
    private static String singularFomartA2B(String s_f){
        String s_t = "";
        ArrayList<String> aal = MyRegular.matcher(s_f, "(\\d+)");
        int int_c = Integer.parseInt(aal.get(0).toString());
        while (int_c <= Integer.parseInt(aal.get(1).toString())) {
            if(isOdd(int_c)){
                s_t = s_t + int_c + ",";
            }
            int_c++;
        }
        return s_t;
    }
    private static String dualFomartA2B(String s_f){
        String s_t = "";
        ArrayList<String> aal = MyRegular.matcher(s_f, "(\\d+)");
        int int_c = Integer.parseInt(aal.get(0).toString());
        while (int_c <= Integer.parseInt(aal.get(1).toString())) {
            if(!isOdd(int_c)){
                s_t = s_t + int_c + ",";
            }
            int_c++;
        }
        return s_t;

    }

    public static boolean isOdd(int num){
        // Tests != 0 so negative odd numbers, whose remainder is -1, also count as odd.
        return num % 2 != 0;
    }
    /**
     * 产生一个长度为length的随机数
     *
     * @param length
     *            生成随机数的长度
     * @return 生成好的随机数
     */
    public static String getFixLenthRandomString(int length) {
        // 生成随机数
        Random random = new Random();
        // 得到随机数
        double rl = (random.nextDouble() + 1) * Math.pow(10, length);
        // 再转换为字符串
        String fixLenthString = String.valueOf(rl);
        // 返回固定长度的随机数
        return fixLenthString.substring(1, length + 1);
    }

    /*
    获取中文星期对应的整形数字
     */
    public static int getWeekInt(String week){
        int result = 0;
        // The day is the second match of a single non-whitespace character, so 周三 gives 3 and 周日
        // gives 7; a shorter input or an unlisted character leaves 0.
        ArrayList<String> aal = MyRegular.matcher(week, "(\\S)");
        if(aal.size() > 1) {
            String s = aal.get(1).toString();
            switch (s) {
                case "一":
                    result = 1;
                    break;
                case "二":
                    result = 2;
                    break;
                case "三":
                    result = 3;
                    break;
                case "四":
                    result = 4;
                    break;
                case "五":
                    result = 5;
                    break;
                case "六":
                    result = 6;
                    break;
                case "日":
                    result = 7;
                    break;
            }
        }
        return result;
    }

}
