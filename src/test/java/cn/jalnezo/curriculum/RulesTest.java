package cn.jalnezo.curriculum;

import static org.junit.Assert.assertEquals;

import cn.jalnezo.curriculum.Utils.CourseUtil;
import cn.jalnezo.curriculum.Utils.MyRegular;
import cn.jalnezo.curriculum.Utils.NumberUtil;

import org.junit.Test;

import java.util.Arrays;

public class RulesTest {
    @Test
    public void weekRangesExpandToTheirWeeks() {
        assertEquals("1,2,3,4,", CourseUtil.FomartCourse("1~4]"));
        assertEquals("1,2,5,6,", CourseUtil.FomartCourse("1~2,5~6周"));
        assertEquals("1,3,5,7,", CourseUtil.FomartCourse("1~7单"));
        assertEquals("2,4,6,8,", CourseUtil.FomartCourse("1~8双"));
        assertEquals("3,5,9,", CourseUtil.FomartCourse("3,5,9"));
    }

    @Test
    public void weekdayNamesGiveTheirNumber() {
        assertEquals(1, CourseUtil.getWeekInt("周一"));
        assertEquals(7, CourseUtil.getWeekInt("周日"));
        assertEquals(0, CourseUtil.getWeekInt("日"));
    }

    @Test
    public void matcherGivesTheFirstGroupOrTheWholeMatch() {
        assertEquals(Arrays.asList("一", "二"), MyRegular.matcher("第一节~第二节", "第(\\S)节"));
        assertEquals(Arrays.asList("1", "22"), MyRegular.matcher("a1b22", "\\d+"));
    }

    @Test
    public void chineseNumeralsAndDigitsBecomeInts() {
        assertEquals(3, NumberUtil.chineseNumber2Int("三"));
        assertEquals(10, NumberUtil.chineseNumber2Int("十"));
        assertEquals(7, NumberUtil.chineseNumber2Int("7"));
    }
}
