/*
 * Lists weeks 1 to 20 as tappable labels and marks the one equal to MyApplication.thisWeek as the
 * current week. A tap saves that week as "showWeek" in the "myCurriculum" preferences and then
 * returns to MainActivity.
 */
package cn.jalnezo.curriculum;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SelectWeekActivity extends AppCompatActivity {

    //返回键跳转至主页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        // Back returns to MainActivity instead of the previous screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setClass(SelectWeekActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
            return true;   //已处理
        }
        return super.onKeyDown(keyCode, e);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_week);

        LinearLayout lladdweek = findViewById(R.id.addWeeksll);
        // Each pass adds a week label followed by a tiny-text spacer view, so the layout gets 40
        // children.
        for(int i=0;i<20;i++){
            TextView tv=new TextView(this);
            TextView tvd = new TextView(this);
            tvd.setTextSize(5);

            if(MyApplication.thisWeek==(i+1)) {
                tv.setText("第" + (i+1) + "周(当前周)");
            }
            else {
                tv.setText("第" + (i+1) + "周");
            }
            tv.setGravity(Gravity.TOP);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            tv.setTextSize(20);
            tv.setBackgroundResource(R.drawable.text_view_border_choose_week);
            lladdweek.addView(tv);
            // The listener needs a final copy of the loop index. Week numbers are 1-based, so i=0
            // stores 1.
            final int finali = i;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences pref = getSharedPreferences("myCurriculum", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("showWeek", finali+1);
                    // commit finishes the write before the intent to MainActivity is sent.
                    editor.commit();
                    //返回主页面
                    Intent intent = new Intent();
                    intent.setClass(SelectWeekActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            lladdweek.addView(tvd);
        }
    }

}
