package cn.jalnezo.curriculum.Utils;

public class NumberUtil {
    //"一".."十" 或数字转为整数
    public static int chineseNumber2Int(String number) {
        int index = "一二三四五六七八九十".indexOf(number);
        return index >= 0 ? index + 1 : Integer.parseInt(number);
    }
}
