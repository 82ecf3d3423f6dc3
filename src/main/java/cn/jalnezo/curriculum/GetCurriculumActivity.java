/*
 * Runs the sign-in screen that fetches a captcha, checks the ID, password and captcha, and then
 * downloads and stores the user's timetable. It drives a chain of asynchronous requests through
 * the shared HttpUtil client, in this order: captcha check, login, main page, gotoStuIndex,
 * gotoNewGrkb, getMyGrkb and gotoGrkb. Each step starts the next from its onSuccess callback, but
 * only when the status equals STATUS_CODE_SUCCESS. The chain's failure handlers dismiss
 * loadingDialog and show a toast. The final JSON is parsed with Gson and written into
 * SharedPreferences as one key pair per period, weekday and week. State shared across steps lives
 * in HttpUtil's host and client settings, the cookie store installed by getCodeImage,
 * userID/userPsw and loadingDialog.
 */
package cn.jalnezo.curriculum;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalnezo.curriculum.Utils.AllLessons.AllLessons;
import cn.jalnezo.curriculum.Utils.CourseUtil;
import cn.jalnezo.curriculum.Utils.HttpUtil;
import cn.jalnezo.curriculum.Utils.MyRegular;
import cn.jalnezo.curriculum.Utils.NetworkUtil;
import cn.jalnezo.curriculum.Utils.NumberUtil;
import cn.jalnezo.curriculum.Utils.UserUtil;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录界面。
 */
public class GetCurriculumActivity extends AppCompatActivity {

    //requestPermission
    private static final int REQUEST_CODE_PERMISSION_SD = 101;
    /**
     * Cookie store attached to HttpUtil's client by initCookie, which getCodeImage calls. It stays
     * null until getCodeImage has run, and jsonToSharedPreferences clears it once the timetable is
     * saved.
     */
    PersistentCookieStore cookie;
    EditText input_ID, input_psw, input_code;
    TextView jumpToMain;
    ImageView imageView_code, imagePasswordSeeable;
    CheckBox cb;

    Button login_Button;
    /**
     * Set only after the login response contains the success marker; jsonToSharedPreferences reads
     * them to register the user and, in the checked case, to store userID.
     */
    String userID, userPsw;
    /**
     * Created when the login button passes validation; the failure handlers of the login chain and
     * the end of jsonToSharedPreferences dismiss it.
     */
    Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_curriculum);


        // Views and listeners must exist before getCodeImage runs, because its callback writes
        // into imageView_code.
        initView();
        if (NetworkUtil.isConnected(this)) {
            // A fresh client is created before getCodeImage, so the cookie store installed by
            // initCookie belongs to the client used by the whole login chain.
            HttpUtil.setNewAsyncHttpClient();
            getCodeImage();
        } else {
            Toast.makeText(this, "请检查网络连接！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not simply pop this screen: it starts MainActivity and finishes this one, and
        // returning true consumes the key so the default back handling does not also run.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Intent intent = new Intent();
            intent.setClass(GetCurriculumActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void initView() {
        input_ID = findViewById(R.id.input_ID);
        input_psw = findViewById(R.id.input_psw);
        input_code = findViewById(R.id.input_code);
        jumpToMain = findViewById(R.id.jumpToMain);
        imageView_code = findViewById(R.id.imageView_code);
        imagePasswordSeeable = findViewById(R.id.imagePasswordSeeable);
        cb = findViewById(R.id.checkBox);

        // Both checkBoxState and FetchedMyCurriculum read the "myCurriculum" flag from the
        // "myCurriculum" file, defaulting to false when the flag was never written.
        SharedPreferences sharedPre = getSharedPreferences("myCurriculum", Context.MODE_PRIVATE);
        Boolean checkBoxState = sharedPre.getBoolean("myCurriculum", false);
        Boolean FetchedMyCurriculum = sharedPre.getBoolean("myCurriculum", false);
        Boolean FetchedAnotherCurriculum = getSharedPreferences("anotherCurriculum", Context.MODE_PRIVATE).getBoolean("anotherCurriculum", false);
        // When that flag is already set, the checkbox starts unchecked; otherwise it keeps its
        // layout default.
        if (checkBoxState)
            cb.setChecked(false);

        // The skip link is shown only while neither timetable flag is set, i.e. before any
        // timetable has been stored or skipped.
        if (!FetchedMyCurriculum && !FetchedAnotherCurriculum)
            jumpToMain.setVisibility(View.VISIBLE);
        else
            jumpToMain.setVisibility(View.GONE);


        login_Button = findViewById(R.id.login);

        jumpToMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets both flags to true before leaving, so initView hides this link on every
                // later visit; commit writes synchronously so the flags are saved before the
                // activity finishes.
                SharedPreferences my = getSharedPreferences("myCurriculum", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = my.edit();
                editor.putBoolean("myCurriculum", true);
                editor.commit();

                my = getSharedPreferences("anotherCurriculum", Context.MODE_PRIVATE);
                editor = my.edit();
                editor.putBoolean("anotherCurriculum", true);
                editor.commit();

                Intent intent = new Intent();
                intent.setClass(GetCurriculumActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        imageView_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the image requests a new captcha; getCodeImage also installs a new
                // cookie store each time.
                getCodeImage();
            }
        });

        imagePasswordSeeable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current transformation method decides the state: masked input switches to
                // plain text with the open-eye icon, anything else switches back to masked with
                // the closed-eye icon.
                if (input_psw.getTransformationMethod() instanceof PasswordTransformationMethod) {
                    imagePasswordSeeable.setImageDrawable(getDrawable(R.drawable.ic_eye_observable));
                    input_psw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    imagePasswordSeeable.setImageDrawable(getDrawable(R.drawable.ic_eye_hidden));
                    input_psw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        login_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order of checks: input format first, then connectivity. The dialog is shown only
                // when both pass, and the request chain starts with checkCode.
                if (isEffective(input_ID.getText().toString(), input_psw.getText().toString(), input_code.getText().toString())) {
                    if (NetworkUtil.isConnected(GetCurriculumActivity.this)) {
                        loadingDialog = MyApplication.createLoadingDialog(GetCurriculumActivity.this, "正在获取...");
                        loadingDialog.show();
                        checkCode(input_ID.getText().toString(), input_psw.getText().toString(), input_code.getText().toString());//开始获取课程表
                    } else
                        Toast.makeText(GetCurriculumActivity.this, "请检查网络连接！", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(GetCurriculumActivity.this, "请确认输入无误后重新提交！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Checks lengths only, not content. For example "2019123456", "x", "ab12" passes (10, 1 and 4
     * characters); a nine-character ID or a five-character code fails.
     */
    boolean isEffective(String ID, String Psw, String CODE) {
        boolean isID = (ID.length() == 10);
        boolean isPsw = (Psw.length() > 0);
        boolean iscode = (CODE.length() == 4);
        return isID && isPsw && iscode;
    }

    /**
     * The same captcha text is sent under both "captcha" and "value". The body is decoded but
     * never inspected, so any success status moves on to login and a wrong captcha is only
     * reported by the login response.
     */
    private void checkCode(final String id, final String psw, final String code) {
        HttpUtil.setHost(HttpUtil.HOST);
        RequestParams params = new RequestParams();
        params.add("captcha", code);
        params.add("what", "captcha");
        params.add("value", code);
        params.add("_", "");

        HttpUtil.getClient().setURLEncodingEnabled(true);
        HttpUtil.get(HttpUtil.URL_CHECK_CODE, params, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (statusCode == HttpUtil.STATUS_CODE_SUCCESS) {

                    // The decoded text is kept in res but not used; only the status code decides
                    // whether login runs.
                    String res = "";
                    try {
                        res = new String(bytes, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    login(id, psw, code);
                }
            }

            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable arg3) {
                // Shows the bare HTTP status number as the message.
                loadingDialog.dismiss();
                Toast.makeText(GetCurriculumActivity.this, String.valueOf(statusCode), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 登录信息门户
     *
     * @param id,psw,code
     */
    private void login(final String id, final String psw, final String code) {

        // The host is reset before each request because later steps switch HttpUtil to HOST_NewJW.
        HttpUtil.setHost(HttpUtil.HOST);

        RequestParams params = new RequestParams();
        // The ID and password go out as the two token fields together with the captcha; the two
        // goto fields are the pages the server is asked to redirect to on success and on failure.
        params.add("Login.Token1", id);
        params.add("Login.Token2", psw);
        params.add("captchaField", code);
        params.add("goto", "http://my.hfut.edu.cn/loginSuccess.portal");
        params.add("gotoOnFail", "http://my.hfut.edu.cn/loginFailure.portal");

        HttpUtil.getClient().setURLEncodingEnabled(true);
        HttpUtil.post(HttpUtil.URL_LOGIN, params, new AsyncHttpResponseHandler() {

            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (statusCode == HttpUtil.STATUS_CODE_SUCCESS) {

                    String res = null;

                    try {
                        res = new String(bytes, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The body is searched for markers in a fixed order: the success marker first,
                    // then the invalid-captcha text, the unknown-user-or-wrong-password text, and
                    // the generic failure marker. A non-empty match list means the marker was
                    // found. Only success continues the chain; every other outcome dismisses the
                    // dialog, and text with no known marker gets the generic unknown-error toast.
                    if (!MyRegular.matcher(res, "(LoginSuccessed)").isEmpty()) {
                        // Credentials are kept only once login succeeded, so
                        // jsonToSharedPreferences never registers a rejected pair.
                        userID = id;
                        userPsw = psw;
                        gotoMain();
                        return;
                    }
                    if (!MyRegular.matcher(res, "(验证码非法)").isEmpty()) {
                        loadingDialog.dismiss();
                        Toast.makeText(GetCurriculumActivity.this, "验证码错误！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!MyRegular.matcher(res, "(用户不存在或密码错误)").isEmpty()) {
                        loadingDialog.dismiss();
                        Toast.makeText(GetCurriculumActivity.this, "用户不存在或密码错误！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!MyRegular.matcher(res, "(LoginFailure)").isEmpty()) {
                        loadingDialog.dismiss();
                        Toast.makeText(GetCurriculumActivity.this, "登录失败，请重试！", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        loadingDialog.dismiss();
                        Toast.makeText(GetCurriculumActivity.this, "未知错误，请确认输入！", Toast.LENGTH_LONG).show();
                    }
                }
            }

            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable arg3) {
                loadingDialog.dismiss();
                Toast.makeText(GetCurriculumActivity.this, String.valueOf(statusCode), Toast.LENGTH_LONG).show();
            }
        });
    }


    private void gotoMain() {
        HttpUtil.setHost(HttpUtil.HOST);
        RequestParams params = new RequestParams();

        HttpUtil.getClient().setURLEncodingEnabled(true);
        // Sends a GET with no parameters; only the status matters, and on success the chain moves
        // to the new teaching-system host.
        HttpUtil.get(HttpUtil.URL_MAIN, params, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (statusCode == HttpUtil.STATUS_CODE_SUCCESS) {
                    String res = "";
                    try {
                        res = new String(bytes, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    gotoStuIndex();
                }
            }

            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable arg3) {
                loadingDialog.dismiss();
                // Unlike the other steps, this failure shows a fixed network message instead of
                // the status code.
                Toast.makeText(GetCurriculumActivity.this, "请检查网络！", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void gotoStuIndex() {

        // From here on requests go to HOST_NewJW, and the host stays there until a later setHost
        // call changes it.
        HttpUtil.setHost(HttpUtil.HOST_NewJW);
        RequestParams params = new RequestParams();

        HttpUtil.getClient().setURLEncodingEnabled(true);
        // Redirect following is turned on for the shared client and left on, and getMyGrkb depends
        // on it: its final request URI is the one reached after redirects.
        HttpUtil.getClient().setEnableRedirects(true);
        HttpUtil.get(HttpUtil.URL_NewStuIndex, params, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (statusCode == HttpUtil.STATUS_CODE_SUCCESS) {
                    String res = "";
                    try {
                        res = new String(bytes, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    gotoNewGrkb();
                }
            }

            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable arg3) {
                loadingDialog.dismiss();
                Toast.makeText(GetCurriculumActivity.this, String.valueOf(statusCode), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void gotoNewGrkb() {

        HttpUtil.setHost(HttpUtil.HOST_NewJW);
        RequestParams params = new RequestParams();

        HttpUtil.getClient().setURLEncodingEnabled(true);
        // Requests URL_NewGrkb; on success getMyGrkb requests the same URL again and reads where
        // that request ended up.
        HttpUtil.get(HttpUtil.URL_NewGrkb, params, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (statusCode == HttpUtil.STATUS_CODE_SUCCESS) {
                    String res = "";
                    try {
                        res = new String(bytes, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    getMyGrkb();
                }
            }

            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable arg3) {
                loadingDialog.dismiss();
                Toast.makeText(GetCurriculumActivity.this, String.valueOf(statusCode), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void getMyGrkb() {

        HttpUtil.setHost(HttpUtil.HOST_NewJW);
        RequestParams params = new RequestParams();

        HttpUtil.getClient().setURLEncodingEnabled(true);
        HttpUtil.get(HttpUtil.URL_NewGrkb, params, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (statusCode == HttpUtil.STATUS_CODE_SUCCESS) {
                    String res = "";
                    try {
                        res = new String(bytes, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // 重定向后的最终请求地址末段即为 dataId
                    HttpUriRequest currentReq = (HttpUriRequest) HttpUtil.getClient()
                            .getHttpContext().getAttribute("http.request");

                    // String.split drops trailing empty strings, so the last element is the last
                    // non-empty path segment. For example, an address ending in "/info/12345"
                    // gives "12345", and so does one ending in "/info/12345/".
                    String[] Grkb_split = currentReq.getURI().toString().split("/");
                    // The segment becomes dataId in a fixed data-query address whose bizTypeId and
                    // semesterId are constants written into the string.
                    String Grkb = "http://jxglstu.hfut.edu.cn/eams5-student/for-std/course-table/get-data?bizTypeId=2&semesterId=33&dataId=" + Grkb_split[Grkb_split.length - 1];

                    gotoGrkb(Grkb);
                }
            }

            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable arg3) {
                loadingDialog.dismiss();
                Toast.makeText(GetCurriculumActivity.this, String.valueOf(statusCode), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void gotoGrkb(final String url) {
        HttpUtil.setHost(HttpUtil.HOST_NewJW);
        final RequestParams params = new RequestParams();

        HttpUtil.getClient().setURLEncodingEnabled(true);

        HttpUtil.get(url, params, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (statusCode == HttpUtil.STATUS_CODE_SUCCESS) {
                    String res = null;
                    try {
                        res = new String(bytes, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Shows the raw JSON body in a long toast before it is stored.
                    Toast.makeText(GetCurriculumActivity.this, "Grkb:" + res, Toast.LENGTH_LONG).show();
                    // The checkbox selects the target preference file. Only the "myCurriculum"
                    // branch also stores userID; both branches parse and store the lesson JSON the
                    // same way.
                    if (cb.isChecked()) {
                        SharedPreferences my = getSharedPreferences("myCurriculum", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = my.edit();
                        editor.putString("userID", userID);
                        editor.commit();

                        jsonToSharedPreferences(res, "myCurriculum");
                    } else {
                        jsonToSharedPreferences(res, "anotherCurriculum");
                    }
                }
            }

            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable arg3) {
                loadingDialog.dismiss();
                Toast.makeText(GetCurriculumActivity.this, String.valueOf(statusCode), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The flag named after the file is set to true before parsing, so initView hides the skip link
     * next time. Parsing also calls UserUtil.registUser with the credentials kept at login, and
     * Gson maps the body onto AllLessons.
     */
    private void jsonToSharedPreferences(String res, String preferenceName) {
        SharedPreferences preferences = getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(preferenceName, true);
        editor.commit();
        UserUtil.registUser(userID, userPsw);
        Gson gson = new Gson();
        AllLessons allLessons = gson.fromJson(res, AllLessons.class);


        for (AllLessons.LessonsBean lesson : allLessons.getLessons()) {
            String courseName = lesson.getCourse().getNameZh();
            // Lessons with zero or negative actual periods have no timetable slots and are skipped
            // without writing anything.
            boolean hasClass = (lesson.getActualPeriods() > 0);
            if (!hasClass) {
                continue;//跳过无上课安排的课程
            }
            String ArrangementText = lesson.getScheduleText().getDateTimePlaceText().getText();
            // Each line of the arrangement text is one time slot. It is split on single spaces:
            // token 0 is the weekday name, token 1 the week text and token 2 the period text; when
            // there are five or more tokens, the last is the place. Token 2 is read without a
            // length check.
            String[] ArrangementTexts = ArrangementText.split("\\n");


            for (String a : ArrangementTexts) {

                String[] strings = a.split(" ");

                String WeekDayStr = strings[0];
                String weekCounts = strings[1];
                int weekDay = CourseUtil.getWeekInt(WeekDayStr);

                //节次
                String jieCodeStr = strings[2];
                int startJie = -1, endJie = -1;
                // The pattern captures exactly one character between the period markers. Two
                // matches give a start and an end, one match gives a single period, and no match
                // falls through to the clock-time tables below.
                ArrayList jieCodes = MyRegular.matcher(jieCodeStr, "第(\\S)节");
                if (jieCodes.size() > 1) {
                    startJie = NumberUtil.chineseNumber2Int(jieCodes.get(0).toString());
                    endJie = NumberUtil.chineseNumber2Int(jieCodes.get(1).toString());
                } else if (jieCodes.size() > 0) {
                    startJie = NumberUtil.chineseNumber2Int(jieCodes.get(0).toString());
                    endJie = startJie;
                } else if (jieCodes.size() == 0) {
                    // Clock times are expected as "start~end". The start time picks the first
                    // period and the end time the last; for example "14:00~17:50" gives startJie 5
                    // and endJie 8. A time missing from a table leaves that side at -1.
                    String[] timeFanwei = jieCodeStr.split("~");
                    if (timeFanwei.length > 1) {
                        switch (timeFanwei[0]) {
                            case "8:00"://第1节
                            case "8:10":
                                startJie = 1;
                                break;
                            case "10:10"://第3节
                            case "10:20":
                                startJie = 3;
                                break;
                            case "14:00"://第5节
                            case "14:30":
                                startJie = 5;
                                break;
                            case "16:00"://第7节
                            case "16:30":
                                startJie = 7;
                                break;
                            case "19:00"://第9节
                                startJie = 9;
                                break;
                            default:
                                break;
                        }

                        switch (timeFanwei[1]) {
                            case "9:50"://第2节
                            case "10:00":
                                endJie = 2;
                                break;
                            case "12:00"://第4节
                            case "12:10":
                                endJie = 4;
                                break;
                            case "15:50"://第6节
                            case "16:20":
                                endJie = 6;
                                break;
                            case "17:50"://第8节
                            case "18:20":
                                endJie = 8;
                                break;
                            case "20:40"://第10节
                            case "20:50":
                            case "21:00":
                                endJie = 10;
                                break;
                            case "21:30"://第11节
                            case "21:40":
                            case "21:50":
                            case "22:00":
                                endJie = 11;
                                break;
                            default:
                                break;
                        }
                    }
                }


                String placeText = "未安排";
                // Suggested weeks from the JSON are used when present; otherwise the week text in
                // token 1 is normalised by CourseUtil.FomartCourse and split on commas.
                List<Integer> weekNum = lesson.getSuggestScheduleWeeks();
                if (weekNum.size() == 0 && strings.length > 2) {
                    weekNum = new ArrayList<>();
                    String[] weekCountsStr = CourseUtil.FomartCourse(strings[1]).split(",");
                    for (int w = 0; w < weekCountsStr.length; w++) {
                        // Only positive numbers are kept, so a normalised text of "1,0,3" gives
                        // weeks 1 and 3. Integer.parseInt throws on any piece that is not an
                        // integer.
                        int number = Integer.parseInt(weekCountsStr[w]);
                        if (number > 0)
                            weekNum.add(number);
                    }
                }

                // Place rule: five or more tokens means the last token is the place. Otherwise a
                // line that is not the last one (tested by reference against the last array
                // element) borrows the last token of the final line, but only if that line has
                // more tokens. In every other case it stays "未安排".
                if (strings.length >= 5)
                    placeText = strings[strings.length - 1];
                else if (a != ArrangementTexts[ArrangementTexts.length - 1]) {
                    String[] lastPlaceText = ArrangementTexts[ArrangementTexts.length - 1].split(" ");
                    if (lastPlaceText.length > strings.length) {
                        placeText = lastPlaceText[lastPlaceText.length - 1];
                    }
                }


                // Keys have the form file_row_weekday_week_N_name and _room, with row = jie - 1 so
                // period 1 is row 0. For example, jie 5 in week 3 of "myCurriculum" writes
                // "myCurriculum_4_<weekDay>_week_3_name". The loop body never runs when startJie
                // is greater than endJie.
                for (int week : weekNum) {
                    for (int jie = startJie; jie <= endJie; jie = jie + 1) {
                        String oldName = preferences.getString(preferenceName + "_" + (jie - 1) + "_" + weekDay + "_week_" + week + "_name", "");
                        // When the slot is empty, the name and room are written. When it already
                        // holds this course name, nothing changes, which stops a repeated line
                        // from writing the same lesson twice.
                        if (oldName == "" || oldName.equals(courseName)) {
                            if (!oldName.equals(courseName)) {
                                editor.putString(preferenceName + "_" + (jie - 1) + "_" + weekDay + "_week_" + week + "_name", courseName);
                                editor.putString(preferenceName + "_" + (jie - 1) + "_" + weekDay + "_week_" + week + "_room", placeText);
                            }
                        } else {
                            String oldRoom = preferences.getString(preferenceName + "_" + (jie - 1) + "_" + weekDay + "_week_" + week + "_room", "");
                            // When the slot holds another course, names and rooms are joined with
                            // "&", but only if the room also differs. A different course in the
                            // same room leaves the slot as it was.
                            if (!oldName.equals(courseName) && !oldRoom.equals(placeText)) {
                                editor.putString(preferenceName + "_" + (jie - 1) + "_" + weekDay + "_week_" + week + "_name", oldName + "&" + courseName);
                                editor.putString(preferenceName + "_" + (jie - 1) + "_" + weekDay + "_week_" + week + "_room", oldRoom + "&" + placeText);
                            }
                        }
                        // Committing after every slot makes the next getString on the same key see
                        // this write, so clashes within one import merge correctly.
                        editor.commit();
                    }
                }
            }
        }
        // Clean-up after storing: logoutJW is only started here and runs asynchronously, cookies
        // are cleared, and then the dialog is dismissed and MainActivity replaces this screen.
        logoutJW();
        cookie.clear();
        Toast.makeText(GetCurriculumActivity.this, "获取课程表成功！", Toast.LENGTH_LONG).show();
        Intent intent = new Intent();
        intent.setClass(GetCurriculumActivity.this, MainActivity.class);
        loadingDialog.dismiss();
        startActivity(intent);
        finish();
    }


    private void initCookie(Context context) {
        // PersistentCookieStore keeps cookies in the app's storage. Replacing the store on the
        // shared client starts a new cookie session, which ties the captcha image to the login
        // that follows.
        cookie = new PersistentCookieStore(context);
        HttpUtil.getClient().setCookieStore(cookie);
    }

    /**
     * 抓取验证码图片
     */
    public void getCodeImage() {
        //获取验证码
        HttpUtil.setHost(HttpUtil.HOST);
        // Each captcha fetch installs a new cookie store, so the session cookie from this image
        // request is the one the login chain sends.
        initCookie(this);
        RequestParams params = new RequestParams();
        params.add("s", "0.31103063040154266");
        HttpUtil.getClient().setURLEncodingEnabled(true);
        HttpUtil.get(HttpUtil.URL_CODE, params, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

                // The status code is not checked; whatever bytes arrive are decoded into a bitmap
                // and shown.
                Bitmap bm2 = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes));
                imageView_code.setImageBitmap(bm2);

            }

            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable arg3) {
                Toast.makeText(getApplicationContext(), "验证码获取失败，请重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Converts an older per-cell format into per-week keys. Each cell key file_i_j (11 periods by
     * 8 columns) holds entries like "Name[room weeks" separated by "]/". Here rows use i directly,
     * not jie - 1.
     */
    private void analysisCurriculum(String preferenceName) {
        String[][] a = new String[11][8];
        SharedPreferences preferences = getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        for (int i = 0; i < 11; i++)//十一节
        {
            for (int j = 0; j < 8; j++)
            {
                a[i][j] = preferences.getString(preferenceName + "_" + i + "_" + j, "");
                String result = a[i][j];
                // Empty cells and cells shorter than two characters are skipped.
                if (result == "" || result.length() < 2)
                    continue;
                String[] courses = result.split("]/");
                for (int k = 0; k < courses.length; k++) {
                    // An entry without "[" splits into fewer than two parts and is skipped.
                    // Otherwise the text before "[" is the course name, and the rest is split on
                    // spaces into room and week text; index 1 is read without a length check.
                    String[] course = courses[k].split("\\[");
                    if (course.length < 2) {
                        continue;
                    }

                    String courseName = course[0];
                    String[] AddressAndInterval = course[1].split(" ");

                    String address = AddressAndInterval[0];
                    String withoutDate = CourseUtil.FomartCourse(AddressAndInterval[1]);

                    // Every run of digits in the normalised week text is taken as one week number;
                    // for example a result of "1,2,5" gives weeks 1, 2 and 5.
                    ArrayList number = MyRegular.matcher(withoutDate, "(\\d+)");

                    //处理多周课程
                    for (int p = 0; p < number.size(); p++) {
                        String oldName = preferences.getString(preferenceName + "_" + i + "_" + j + "_week_" + number.get(p).toString() + "_name", "");
                        // The merge follows jsonToSharedPreferences except that a non-empty slot
                        // with the same name is never rewritten; entries are joined with "&" only
                        // when both name and room differ.
                        if (oldName == "") {
                            editor.putString(preferenceName + "_" + i + "_" + j + "_week_" + number.get(p).toString() + "_name", courseName);
                            editor.putString(preferenceName + "_" + i + "_" + j + "_week_" + number.get(p).toString() + "_room", address);
                        } else {
                            String oldRoom = preferences.getString(preferenceName + "_" + i + "_" + j + "_week_" + number.get(p).toString() + "_room", "");
                            if (!oldName.equals(courseName) && !oldRoom.equals(address)) {
                                editor.putString(preferenceName + "_" + i + "_" + j + "_week_" + number.get(p).toString() + "_name", oldName + "&" + courseName);
                                editor.putString(preferenceName + "_" + i + "_" + j + "_week_" + number.get(p).toString() + "_room", oldRoom + "&" + address);
                            }
                        }
                        editor.commit();
                    }
                }

            }
        }
    }

    private void gotoGrxx(String time, String code, String where) {
        HttpUtil.setHost("bkjw.hfut.edu.cn");
        RequestParams params = new RequestParams();


        HttpUtil.getClient().setURLEncodingEnabled(true);
        // The response is decoded as GB2312 and nothing further is done with it; failure only
        // toasts the status.
        HttpUtil.get(HttpUtil.URL_grxx, params, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (statusCode == HttpUtil.STATUS_CODE_SUCCESS) {
                    String res = "";
                    try {
                        res = new String(bytes, "GB2312");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
            }

            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable arg3) {
                Toast.makeText(GetCurriculumActivity.this, String.valueOf(statusCode), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void logoutJW() {
        HttpUtil.setHost(HttpUtil.HOST_NewJW);
        RequestParams params = new RequestParams();

        HttpUtil.getClient().setURLEncodingEnabled(true);
        // Requests the logout address on HOST_NewJW. The body is decoded as GB2312 and nothing
        // else happens; on failure the status is toasted and the dialog is left alone, since
        // jsonToSharedPreferences dismisses it itself.
        HttpUtil.get(HttpUtil.URL_Logout_NewJW, params, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (statusCode == HttpUtil.STATUS_CODE_SUCCESS) {
                    String res = "";
                    try {

                        res = new String(bytes, "GB2312");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }

            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable arg3) {
                Toast.makeText(GetCurriculumActivity.this, String.valueOf(statusCode), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void logoutXXMH() {
        HttpUtil.setHost(HttpUtil.HOST);
        RequestParams params = new RequestParams();
        HttpUtil.getClient().setURLEncodingEnabled(true);
        // Same pattern as logoutJW, but for the logout address on HttpUtil.HOST.
        HttpUtil.get(HttpUtil.URL_Logout_XXMH, params, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (statusCode == HttpUtil.STATUS_CODE_SUCCESS) {
                    String res = "";
                    try {
                        res = new String(bytes, "GB2312");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }

            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable arg3) {
                Toast.makeText(GetCurriculumActivity.this, String.valueOf(statusCode), Toast.LENGTH_LONG).show();
            }
        });
    }


}
