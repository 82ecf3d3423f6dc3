package cn.jalnezo.curriculum.Utils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyRegular {
    //text 中 regex 的全部匹配：有分组时取第一组，否则取整个匹配
    public static ArrayList<String> matcher(String text, String regex) {
        ArrayList<String> result = new ArrayList<>();
        Matcher m = Pattern.compile(regex).matcher(text);
        while (m.find()) {
            result.add(m.groupCount() > 0 ? m.group(1) : m.group());
        }
        return result;
    }
}
