package cn.jalnezo.curriculum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class CourseInformationActivityTest {
    private final CourseInformationActivity add = Robolectric.buildActivity(CourseInformationActivity.class).setup().get();

    private CheckBox week(int week) {
        return add.findViewById(R.id.checkBox01 + week - 1);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addsTheCourseForEachCheckedWeekAndSessionToTheChosenTimetable() {
        assertTrue(add.tipTextView.getText().toString().endsWith("当前为第 " + MyApplication.thisWeek + " 周"));
        add.editTextAddCourseName.setText("高等数学");
        add.editTextAddCoursePlace.setText("A101");
        add.peopleCheckBox.setChecked(false);
        add.weekSpinner.setSelection(4);
        idle();
        add.courseStartSpinner.setSelection(2);
        idle();
        add.courseEndSpinner.setSelection(3);
        idle();
        week(2).setChecked(true);
        week(5).setChecked(true);
        add.addCourseButton.performClick();

        Map<String, Object> expected = new TreeMap<>();
        for (String key : new String[]{"_2_5_week_2", "_3_5_week_2", "_2_5_week_5", "_3_5_week_5"}) {
            expected.put("anotherCurriculum" + key + "_name", "高等数学");
            expected.put("anotherCurriculum" + key + "_room", "A101");
        }
        assertEquals(expected, new TreeMap<>(add.getSharedPreferences("anotherCurriculum", Context.MODE_PRIVATE).getAll()));
        assertTrue(add.getSharedPreferences("myCurriculum", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals("课程添加成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("", add.editTextAddCourseName.getText().toString());
        assertFalse(week(2).isChecked() || week(5).isChecked());
    }

    @Test
    public void aSecondCourseInAnOccupiedSlotIsJoinedWithAmpersand() {
        add.addACourse("myCurriculum", "高等数学", "A101", 1, 1, 1);
        add.addACourse("myCurriculum", "高等数学", "A102", 1, 1, 1);
        add.addACourse("myCurriculum", "大学英语", "B202", 1, 1, 1);
        SharedPreferences pref = add.getSharedPreferences("myCurriculum", Context.MODE_PRIVATE);
        assertEquals("高等数学&大学英语", pref.getString("myCurriculum_0_1_week_1_name", ""));
        assertEquals("A101&B202", pref.getString("myCurriculum_0_1_week_1_room", ""));
    }

    @Test
    public void anEmptyNameIsNotAdded() {
        add.editTextAddCoursePlace.setText("A101");
        week(1).setChecked(true);
        add.addCourseButton.performClick();
        assertEquals("填写数据不完整，，请填写完整之后再提交！", ShadowToast.getTextOfLatestToast());
        assertTrue(add.getSharedPreferences("myCurriculum", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void selectAllChecksAllTwentyWeeksAndUncheckingClearsThem() {
        add.seleckAllWeeksCheckBox.setChecked(true);
        for (int w = 1; w <= 20; w++) {
            assertTrue(week(w).isChecked());
        }
        add.seleckAllWeeksCheckBox.setChecked(false);
        for (int w = 1; w <= 20; w++) {
            assertFalse(week(w).isChecked());
        }
    }
}
