package cn.jalnezo.curriculum;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * 主界面：显示一周的课程表（11 节 x 7 天）。
 */
public class MainActivity extends AppCompatActivity {
    String curriculumName = "myCurriculum";
    int showWeek;
    TableLayout table;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences my = getSharedPreferences("myCurriculum", MODE_PRIVATE);
        boolean fetchedAnother = getSharedPreferences("anotherCurriculum", MODE_PRIVATE).getBoolean("anotherCurriculum", false);
        //尚未导入任何课程表时先去导入
        if (!my.getBoolean("myCurriculum", false) && !fetchedAnother) {
            startActivity(new Intent(this, GetCurriculumActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        showWeek = my.getInt("showWeek", MyApplication.thisWeek);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("第 " + showWeek + " 周");
        setSupportActionBar(toolbar);
        table = findViewById(R.id.curriculumTable);
        showCurriculum();
    }

    //第 0 行为星期，第 s 行第 d 列为第 s 节、星期 d 的课
    private void showCurriculum() {
        SharedPreferences pref = getSharedPreferences(curriculumName, MODE_PRIVATE);
        table.removeAllViews();
        TableRow header = new TableRow(this);
        header.addView(cell(""));
        for (String day : getResources().getStringArray(R.array.week_name)) {
            header.addView(cell(day));
        }
        table.addView(header);
        for (int s = 1; s <= 11; s++) {
            TableRow row = new TableRow(this);
            row.addView(cell(String.valueOf(s)));
            for (int d = 1; d <= 7; d++) {
                String key = curriculumName + "_" + (s - 1) + "_" + d + "_week_" + showWeek;
                String name = pref.getString(key + "_name", "");
                row.addView(cell("".equals(name) ? "" : name + "\n" + pref.getString(key + "_room", "")));
            }
            table.addView(row);
        }
    }

    private TextView cell(String text) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundResource(R.drawable.text_view_border_choose_week);
        return tv;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Class<?> target;
        switch (item.getItemId()) {
            case R.id.action_switch:
                curriculumName = "myCurriculum".equals(curriculumName) ? "anotherCurriculum" : "myCurriculum";
                showCurriculum();
                return true;
            case R.id.action_add:
                target = CourseInformationActivity.class;
                break;
            case R.id.action_import:
                target = GetCurriculumActivity.class;
                break;
            case R.id.action_import_without_code:
                target = GetCurriculumWithoutCheckCodeActivity.class;
                break;
            case R.id.action_select_week:
                target = SelectWeekActivity.class;
                break;
            case R.id.action_spare_seat:
                target = SpareSeatActivity.class;
                break;
            case R.id.action_feedback:
                target = FeedbackActivity.class;
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        //各页面返回时重新打开主界面
        startActivity(new Intent(this, target));
        finish();
        return true;
    }
}
