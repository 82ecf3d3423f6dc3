package cn.jalnezo.curriculum;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class CourseInformationActivity extends AppCompatActivity {
    Button addCourseButton;
    TextView tipTextView;
    EditText editTextAddCourseName;
    EditText editTextAddCoursePlace;
    CheckBox peopleCheckBox;
    CheckBox seleckAllWeeksCheckBox;
    Spinner weekSpinner;
    Spinner courseStartSpinner;
    Spinner courseEndSpinner;
    ArrayAdapter weekSpinnerAdapter;
    ArrayAdapter coursSpinnerAdapter;
    int checkedDay;
    int checkedStartCourse;
    int checkedEndCourse;

    String SharedPreferencesName;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_information);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("添加课程");
        setSupportActionBar(toolbar);

        initView();
    }

    private void initView(){
        tipTextView = findViewById(R.id.tipTextView);
        // Appends the current week to the layout's tip text instead of replacing it.
        tipTextView.setText(tipTextView.getText().toString() + "合工大时间，当前为第 "+ MyApplication.thisWeek +" 周");
        editTextAddCourseName = findViewById(R.id.editTextAddCourseName);
        editTextAddCoursePlace = findViewById(R.id.editTextAddCoursePlace);
        peopleCheckBox = findViewById(R.id.peopleCheckBox);
        addCourseButton = findViewById(R.id.addCourseButton);
        addCourseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both name and place must be non-empty; week and class range come from spinners
                // and always hold a value.
                if (canBeAdd()){
                    // The dialog is shown and dismissed on the UI thread around a synchronous
                    // save, so it may never be drawn.
                    final Dialog dialog = MyApplication.createLoadingDialog(CourseInformationActivity.this, "添加中...");
                    dialog.show();
                    addCourse();
                    cleanAllInfo(); // 数据保存成功后清空输入数据
                    dialog.dismiss();
                    Toast.makeText(CourseInformationActivity.this, "课程添加成功！", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(CourseInformationActivity.this, "填写数据不完整，，请填写完整之后再提交！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        seleckAllWeeksCheckBox = findViewById(R.id.seleckAllWeeksCheckBox);
        seleckAllWeeksCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    setAllSelects();
                }else {
                    cleanAllSelects();
                }
            }
        });

        weekSpinner = findViewById(R.id.weekSpinner);
        courseStartSpinner = findViewById(R.id.courseStartSpinner);
        courseEndSpinner = findViewById(R.id.courseEndSpinner);
        weekSpinnerAdapter = ArrayAdapter.createFromResource(
                this, R.array.week_name, android.R.layout.simple_spinner_item);
        coursSpinnerAdapter = ArrayAdapter.createFromResource(
                this, R.array.session_array, android.R.layout.simple_spinner_item);
        weekSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        coursSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        weekSpinner.setAdapter(weekSpinnerAdapter);
        courseStartSpinner.setAdapter(coursSpinnerAdapter);
        // Start and end spinners share one adapter, so their positions index the same session
        // list.
        courseEndSpinner.setAdapter(coursSpinnerAdapter);
        weekSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions are zero-based; stored day numbers are one-based.
                checkedDay = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        courseStartSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps end at or after start. setSelection takes a zero-based position, hence the
                // minus one: picking position 4 gives start 5 and moves end to position 4.
                checkedStartCourse = position + 1;
                if (checkedEndCourse < checkedStartCourse)
                    courseEndSpinner.setSelection(checkedStartCourse - 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        courseEndSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                checkedEndCourse = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        weekSpinner.setVisibility(View.VISIBLE);
        courseStartSpinner.setVisibility(View.VISIBLE);
        courseEndSpinner.setVisibility(View.VISIBLE);
    }

    private void cleanAllInfo(){
        cleanAllWrites();
        cleanAllSelects();
    }

    private void cleanAllWrites(){
        editTextAddCourseName.setText("");
        editTextAddCoursePlace.setText("");
    }

    /**
     * Unchecking the select-all box inside the loop repeats harmlessly; setChecked(false) on an
     * unchecked box fires no change event, so its listener does not call back in here.
     */
    private void cleanAllSelects(){
        // Relies on checkBox01 and the next 19 ids being consecutive in R.
        for (int i = 0; i < 20; i++){
            ((CheckBox) findViewById(R.id.checkBox01 + i)).setChecked(false);
            seleckAllWeeksCheckBox.setChecked(false);
        }
    }

    private void setAllSelects(){
        for (int i = 0; i < 20; i++){
            ((CheckBox) findViewById(R.id.checkBox01 + i)).setChecked(true);
        }
    }

    /**
     * Stores one name/room pair in the named preference file under a key built from class, day
     * and week.
     */
    void addACourse(String pro, String name, String room, int which_week,int which_class, int which_day){
        SharedPreferences preferences = getSharedPreferences(pro,MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Callers pass a one-based class; keys use it minus one. With pro "myCurriculum", class 3,
        // day 2, week 5 the name key is "myCurriculum_2_2_week_5_name".
        which_class--;
        String NAME = preferences.getString(pro + "_" + which_class + "_" + which_day + "_week_" + which_week + "_name","");
        if (NAME!="") {
            String ROOM = preferences.getString(pro + "_" + which_class + "_" + which_day + "_week_" + which_week + "_room","");
            // An occupied slot is extended with "&" only when both name and room differ from the
            // stored ones; if either matches, nothing is written.
            if (!NAME.equals(name)&&!ROOM.equals(room)){
                editor.putString(pro + "_" + which_class + "_" + which_day + "_week_" + which_week + "_name", NAME + "&" + name);
                editor.putString(pro + "_" + which_class + "_" + which_day + "_week_" + which_week + "_room", ROOM + "&" + room);
            }
        }
        else {
            editor.putString(pro + "_" + which_class + "_" + which_day + "_week_" + which_week + "_name", name);
            editor.putString(pro + "_" + which_class + "_" + which_day + "_week_" + which_week + "_room", room);
        }
        // commit writes synchronously, once per slot, on the calling thread.
        editor.commit();
    }

    /**
     * A checked peopleCheckBox saves to "myCurriculum", otherwise to "anotherCurriculum".
     */
    private void addCourse(){
        if (peopleCheckBox.isChecked()){
            SharedPreferencesName = "myCurriculum";
        }else {
            SharedPreferencesName = "anotherCurriculum";
        }
        // Each checked box index i is passed as the week (i + 1), with the day from the week
        // spinner.
        for (int i = 0; i < 20; i++){
            if(((CheckBox) findViewById(R.id.checkBox01 + i)).isChecked()) {
                // The class range is inclusive: start 3, end 4 with two boxes checked gives four
                // writes.
                for (int j = checkedStartCourse; j <= checkedEndCourse; j++){
                    addACourse(SharedPreferencesName,
                            editTextAddCourseName.getText().toString(),
                            editTextAddCoursePlace.getText().toString(),
                            i + 1, j, checkedDay);
                }
            }
        }
    }

    private boolean canBeAdd(){
        return (!"".equals(editTextAddCourseName.getText().toString()))&&(!"".equals(editTextAddCoursePlace.getText().toString()));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes explicitly to MainActivity and finishes this screen instead of the default
        // back behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
