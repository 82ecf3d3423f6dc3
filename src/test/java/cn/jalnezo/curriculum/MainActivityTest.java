package cn.jalnezo.curriculum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private void store(String file, String key, String value) {
        app.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(file, true).putString(key, value).commit();
    }

    private static String cell(MainActivity main, int session, int day) {
        TableLayout table = main.findViewById(R.id.curriculumTable);
        return ((TextView) ((TableRow) table.getChildAt(session)).getChildAt(day)).getText().toString();
    }

    @Test
    public void opensTheImportScreenWhenNothingWasImported() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        assertEquals(GetCurriculumActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsTheWeeksCourseInItsCellAndSwitchesToTheOtherTimetable() {
        String week = "_week_" + MyApplication.thisWeek;
        store("myCurriculum", "myCurriculum_2_3" + week + "_name", "高等数学");
        store("myCurriculum", "myCurriculum_2_3" + week + "_room", "A101");
        store("anotherCurriculum", "anotherCurriculum_0_7" + week + "_name", "线性代数");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("第 " + MyApplication.thisWeek + " 周", main.getSupportActionBar().getTitle());
        assertEquals("高等数学\nA101", cell(main, 3, 3));
        assertEquals("", cell(main, 3, 4));
        assertEquals("", cell(main, 1, 7));

        shadowOf(main).clickMenuItem(R.id.action_switch);
        assertEquals("线性代数\n", cell(main, 1, 7));
        assertEquals("", cell(main, 3, 3));
    }

    @Test
    public void menuItemsOpenTheirScreens() {
        store("myCurriculum", "x", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_spare_seat);
        assertEquals(SpareSeatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void tappingWeek7ShowsWeek7() {
        store("myCurriculum", "myCurriculum_0_1_week_7_name", "大学物理");
        SelectWeekActivity select = Robolectric.buildActivity(SelectWeekActivity.class).setup().get();
        LinearLayout weeks = select.findViewById(R.id.addWeeksll);
        // each week's TextView is followed by a spacer
        assertTrue(((TextView) weeks.getChildAt(12)).getText().toString().startsWith("第7周"));
        weeks.getChildAt(12).performClick();
        assertEquals(7, app.getSharedPreferences("myCurriculum", Context.MODE_PRIVATE).getInt("showWeek", 0));

        Intent next = shadowOf(select).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("第 7 周", main.getSupportActionBar().getTitle());
        assertEquals("大学物理\n", cell(main, 1, 1));
    }
}
