/*
 * Logs a student into a single sign-on service with an ID and password, walks a chain of
 * asynchronous requests to reach the academic system's timetable page, then parses that page into
 * SharedPreferences and logs out of both systems. Each network step starts the next one from its
 * success callback, so the order login, redirectToConsole, gotoAMAdminFrame, gotoStuIndex,
 * gotoGrkb is fixed by the callbacks themselves. All requests go through the shared HttpUtil
 * client, whose cookie store is set in initCookie so the session carries from step to step. Three
 * boolean fields, set by the logout callbacks and the parser, are polled by a timer that returns
 * to MainActivity once all are true.
 */
package cn.jalnezo.curriculum;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import cn.jalnezo.curriculum.Utils.CourseUtil;
import cn.jalnezo.curriculum.Utils.HttpUtil;
import cn.jalnezo.curriculum.Utils.MyRegular;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class GetCurriculumWithoutCheckCodeActivity extends AppCompatActivity {
    EditText input_ID, input_psw;
    Button login_Button;
    CheckBox cb;

    /**
     * Completion flags read by the polling timer in jsoupGrkbToSharedPreferences; the two logout
     * flags are written from HTTP callbacks and the analysis flag at the end of
     * analysisCurriculum.
     */
    boolean isLogoutTYDL = false;
    boolean isLogoutJW = false;
    boolean isAnalysisOK = false;

    /**
     * Cookie store attached to the shared client in initCookie; it holds the login session for
     * every later request and is cleared after the logout requests are sent.
     */
    PersistentCookieStore cookie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_curriculum_without_checkcode);

        initView();
    }

    //返回键跳转至主页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        // Back leaves for MainActivity and finishes this screen instead of returning to the
        // activity below it; returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setClass(GetCurriculumWithoutCheckCodeActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
            return true;   //已处理
        }
        return super.onKeyDown(keyCode, e);
    }

    private void initView() {
        input_ID = findViewById(R.id.input_without_checkcode_ID);
        input_psw = findViewById(R.id.input_without_checkcode_psw);
        cb = findViewById(R.id.checkBox_without_checkcode);
        //初始化CheckBox
        SharedPreferences pref_CheckBox = getSharedPreferences("myCurriculum", MODE_PRIVATE);
        // Reads the "myCurriculum" flag that jsoupGrkbToSharedPreferences writes once a timetable
        // has been saved under that name; it reads false when nothing has been stored.
        boolean isCheck_CheckBox = pref_CheckBox.getBoolean("myCurriculum",false);
        if(isCheck_CheckBox == true){
            cb.setChecked(false);
        }

        // The cookie store is attached before any request can be made, so the cookies from the
        // login response are kept for the redirect chain.
        initCookie(this);

        login_Button = findViewById(R.id.login_without_checkcode);
        login_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ID = input_ID.getText().toString();
                String psw = input_psw.getText().toString();
                // Only a 10-character ID and a non-empty password start the request chain;
                // otherwise the user is asked to check the input.
                if (isEffective(ID, psw)) {
                    login(input_ID.getText().toString(), input_psw.getText().toString());
                }else {
                    Toast.makeText(GetCurriculumWithoutCheckCodeActivity.this,"请确认输入无误后重新提交！",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //判断输入是否合理
    boolean isEffective(String ID,String psw){
        // Checks length only, not content: "abcdefghij" with password "x" passes, and a
        // 9-character ID fails.
        return ID.length() == 10 && psw.length() > 0;
    }

    //登录
    private void login(String ID,String psw) {
        // First step of the chain: posts the credentials as a form to the sign-on host with
        // redirects followed, the ID as Token1 and the password as Token2.
        HttpUtil.setHost("ids1.hfut.edu.cn");
        HttpUtil.getClient().setEnableRedirects(true);
        RequestParams params = new RequestParams();
        params.add("Login.Token0", "");
        params.add("Login.Token1", ID);
        params.add("Login.Token2", psw);
        params.add("IDButton", "Submit");
        params.add("gotoO", "");
        params.add("encoded", "false");
        params.add("inputCode", "");
        params.add("gx_charset", "UTF-8");
        HttpUtil.getClient().setURLEncodingEnabled(true);
        HttpUtil.post(HttpUtil.URL_LOGIN_WITHOUT_CHECKCODE, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only the exact success code is handled; any other code reaching onSuccess ends
                // the chain with no message. The page is tested for the captcha-error phrase
                // first, then the bad-credentials phrase, and anything else counts as a successful
                // login.
                if (statusCode == HttpUtil.STATUS_CODE_SUCCESS) {
                    String res = null;
                    try {
                        res = new String(responseBody, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    //验证码错误
                    if(!MyRegular.matcher(res, "(验证码错误)"). isEmpty()){
                        Toast.makeText(GetCurriculumWithoutCheckCodeActivity.this,"获取太频繁，请输入验证码再试！",Toast.LENGTH_LONG).show();
                        //重新打开本页面
                        Intent intent = new Intent();
                        // When the server asks for a captcha, this screen is started afresh and
                        // the current one finished, so the typed input is dropped.
                        intent.setClass(GetCurriculumWithoutCheckCodeActivity.this, GetCurriculumWithoutCheckCodeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    //用户名或密码错误
                    else if(!MyRegular.matcher(res, "(用户名或密码错误)"). isEmpty()){
                        Toast.makeText(GetCurriculumWithoutCheckCodeActivity.this,"用户不存在或密码错误！",Toast.LENGTH_LONG).show();
                    }
                    else {
                        // Login accepted: continue with the session cookie to the redirect step.
                        redirectToConsole();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network or HTTP errors only show the numeric status code, and the chain stops
                // here.
                Toast.makeText(GetCurriculumWithoutCheckCodeActivity.this, String.valueOf(statusCode), Toast.LENGTH_LONG).show();
            }
        });
    }


    //重定向
    private void redirectToConsole() {
        HttpUtil.setHost("ids1.hfut.edu.cn");
        HttpUtil.getClient().setEnableRedirects(true);
        RequestParams params = new RequestParams();
        HttpUtil.getClient().setURLEncodingEnabled(true);
        // The 80-character random string from getDateStamp is appended to the redirect URL, so
        // each call uses a different URL.
        HttpUtil.get(HttpUtil.URL_RedirectToConsole + getDateStamp(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == HttpUtil.STATUS_CODE_SUCCESS) {
                    try {
                        new String(responseBody, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The body is decoded but not inspected; a success code alone moves the chain
                    // on to the admin frame.
                    gotoAMAdminFrame();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(GetCurriculumWithoutCheckCodeActivity.this, String.valueOf(statusCode), Toast.LENGTH_LONG).show();
            }
        });
    }


    private void gotoAMAdminFrame() {
        HttpUtil.setHost("ids1.hfut.edu.cn");
        RequestParams params = new RequestParams();
        // Third step, still on the sign-on host; unlike the other steps, a non-success code here
        // is shown with a "Login:" prefix.
        HttpUtil.get(HttpUtil.URL_AMAdminFrame, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == HttpUtil.STATUS_CODE_SUCCESS) {
                    //进入页面
                    try {
                        new String(responseBody, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Moves the chain over to the academic system's student index.
                    gotoStuIndex();
                }
                else {
                    Toast.makeText(GetCurriculumWithoutCheckCodeActivity.this,"Login:"+statusCode,Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(GetCurriculumWithoutCheckCodeActivity.this, String.valueOf(statusCode), Toast.LENGTH_LONG).show();
            }
        });
    }


    //生成80位由数字和字母组成的随机字符串
    private String getDateStamp() {
        String s = "";
        // Draws until 80 characters are kept; rejected draws add nothing, so the number of passes
        // varies.
        while (s.length() < 80) {
            // The rounded value of Math.random() * 74 + 48 lies in 48 to 122 inclusive; for
            // example 0.5 gives 85, the letter 'U', while 0.15 gives 59, a ';' that the check
            // below drops.
            long r = Math.round(Math.random() * (122 - 48) + 48);
            //去除符号:、;、<、=、>、?、@   ASCII:58-64之间
            //去除符号[、\、]、^、_、`    ASCII:91-96之间
            if ((r < 58 || r > 64) && (r < 91 || r > 96)) {
                // Only digits 48-57, capitals 65-90 and lower-case letters 97-122 get here.
                s += ((char) r);
            }
        }
        return s;
    }

    private void gotoStuIndex() {
        // From here on, requests go to the academic system host, and its pages are decoded as
        // GB2312 rather than UTF-8.
        HttpUtil.setHost("bkjw.hfut.edu.cn");
        HttpUtil.getClient().setEnableRedirects(true);
        RequestParams params = new RequestParams();
        HttpUtil.getClient().setURLEncodingEnabled(true);
        HttpUtil.get(HttpUtil.URL_StuIndex, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == HttpUtil.STATUS_CODE_SUCCESS) {
                    try {
                        new String(responseBody, "GB2312");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    //进入课程表页面
                    gotoGrkb();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(GetCurriculumWithoutCheckCodeActivity.this, String.valueOf(statusCode), Toast.LENGTH_LONG).show();
            }
        });
    }


    //点击查看课程表
    private void gotoGrkb() {
        // Fifth step: fetches the personal timetable page whose body is parsed below.
        HttpUtil.setHost("bkjw.hfut.edu.cn");
        HttpUtil.getClient().setEnableRedirects(true);
        RequestParams params = new RequestParams();
        HttpUtil.getClient().setURLEncodingEnabled(true);
        HttpUtil.get(HttpUtil.URL_grkb, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == HttpUtil.STATUS_CODE_SUCCESS) {
                    String res = null;
                    try {
                        res = new String(responseBody, "GB2312");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Shows the raw page text as a toast before parsing.
                    Toast.makeText(GetCurriculumWithoutCheckCodeActivity.this, "Grkb:"+res, Toast.LENGTH_LONG).show();
                    //保存读到的个人课程表至本地
                    if(cb.isChecked()){
                        // The checkbox picks the preferences file: checked saves the user's own
                        // timetable under "myCurriculum", unchecked saves under
                        // "anotherCurriculum". Parsing runs synchronously here, and both logout
                        // requests and the cookie clearing follow later in this callback.
                        jsoupGrkbToSharedPreferences(res, "myCurriculum");
                    }else {
                        jsoupGrkbToSharedPreferences(res, "anotherCurriculum");
                    }
                   //注销教务系统
                    logoutJW();
                   //注销统一登录平台
                    logoutTYPT();
                    //清除cookie
                    cookie.clear();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(GetCurriculumWithoutCheckCodeActivity.this, String.valueOf(statusCode), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Flattens the text of every td cell on the page into one array in document order, then copies
     * an 11 by 8 block starting at cell 11 into keys named flag_row_column. After committing, it
     * runs analysisCurriculum on the same file and starts a timer that waits for the analysis and
     * both logouts before returning to MainActivity.
     */
    private void jsoupGrkbToSharedPreferences(String res, String flag){
        //TD标签里面储存的课程信息
        String[] Information = new String[210];
        //打开preference文件，取得编辑器
        SharedPreferences.Editor editor = getSharedPreferences(flag, MODE_PRIVATE).edit();
        //从服务器获取到的html数据中截取出课程表的数据，以TD标签为标志位
        Document doc = Jsoup.parse(res);
        // Rows are taken from every table on the page, so the cells of all tables share the one
        // running index m.
        Elements tables =doc.select("table");
        Elements rows = tables.select("tr");
        int m=0;
        for (int i = 0; i < rows.size(); i++) {

            Elements cols = rows.get(i).select("td");
            for (int j = 0; j < cols.size(); j++) {

                // 获得课程信息
                Information[m] = cols.get(j).text();
                //m在下次获取时自然增长，增加到原来的[index+1]的位置上
                m++;
            }
        }
        //将获取到的课程信息规格化后保存到SharedPreferences中
        int temp = 11;                           //定位到表格的有用地址
        // Cell index is 11 + s*8 + w; for example s=2, w=3 reads Information[30] and stores it as
        // flag_2_3. The last key, flag_10_7, reads index 98.
        for(int s = 0; s < 11; s++){            //0-10节
            for(int w = 0; w < 8; w++){        //0-7列
                editor.putString(flag+"_"+s+"_"+w,Information[temp]);
                temp++;
            }
        }
        // The boolean under the file's own name marks that a timetable is saved, and initView
        // reads it for "myCurriculum". commit writes synchronously, so analysisCurriculum below
        // reads the new values.
        editor.putBoolean(flag,true).commit();
        analysisCurriculum(flag);
        //注销和解析都完成后跳转
        final Timer timer = new Timer();
        // Runs on the timer's background thread every 100 ms after a 100 ms delay, and does
        // nothing until all three flags are true.
        TimerTask task1 = new TimerTask() {
            @Override
            public void run() {
                // timer.cancel stops further runs, so the switch to MainActivity happens once; the
                // toast and the activity start go through runOnUiThread because this code is off
                // the main thread.
                if(isLogoutJW&&isLogoutTYDL&&isAnalysisOK){
                    //只跳转一次，并结束计时线程
                    timer.cancel();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(GetCurriculumWithoutCheckCodeActivity.this,"获取课程表成功！",Toast.LENGTH_LONG).show();
                            Intent intent = new Intent();
                            intent.setClass(GetCurriculumWithoutCheckCodeActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                }
            }
        };
        timer.schedule(task1,100, 100);
    }
    //初始化Cookie
    private void initCookie(Context c) {
        // 初始化
        cookie = new PersistentCookieStore(c);
        // From here on, the shared client stores and sends cookies through this store for every
        // HttpUtil request.
        HttpUtil.getClient().setCookieStore(cookie);
    }


    //分析课程表
    private void analysisCurriculum(String flag){
        //解析SharedPreferences中的课程信息保存到二维数组中
        String[][] Information = new String[11][8];
        // Rebuilds per-week entries from the raw cells: a cell may hold several courses separated
        // by "]/", each written as name[room weeks. For every week number found, the name and room
        // are stored under flag_s_w_week_N_name and flag_s_w_week_N_room.
        int s,w;
        SharedPreferences pref = getSharedPreferences(flag, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        String[] temp;
        ArrayList<String> temp1;
        for(s=0; s<11; s++){            //0-10节
            for(w=0; w<8; w++){        //0-7列
                Information[s][w] = pref.getString(flag+"_"+s+"_"+w,"");
                String info = Information[s][w];
                // Cells shorter than two characters are skipped; a missing key reads back as the
                // empty default.
                if(info!="" && info.length()>=2) {//不为空将课程信息截断
                    // Example: "Math[A101 1-8]/Art[B2 9-16]" splits into "Math[A101 1-8" and
                    // "Art[B2 9-16]". Splitting the first on "[" gives name "Math" and "A101 1-8",
                    // whose space-separated tokens are room "A101" and week text "1-8".
                    temp = info.split("]/");
                    for (int i = 0; i < temp.length; i++) {
                        String[] temp2;
                        temp2 = temp[i].split("\\[");
                        // Pieces without a "[" give fewer than two parts and are skipped.
                        if (temp2.length >= 2) {//排除不合理信息
                            String name = temp2[0];//名字
                            String msg[] = temp2[1].split(" ");
                            String room = msg[0];//教室
                            String week = msg[1];//周
                            // The week text goes through CourseUtil.FomartCourse, and each match
                            // that MyRegular.matcher returns for the digit pattern becomes one
                            // week number N in the keys below.
                            week = CourseUtil.FomartCourse(week);
                            temp1 = MyRegular.matcher(week, "(\\d+)");
                            //将课程信息保存到preference
                            for (int j = 0; j < temp1.size(); j++) {
                                String qname = pref.getString(flag + "_" + s + "_" + w + "_week_" + temp1.get(j).toString() + "_name", "");
                                if (qname != "") {
                                    String qroom = pref.getString(flag + "_" + s + "_" + w + "_week_" + temp1.get(j).toString() + "_room", "");
                                    // If the slot already holds a course for this week, the new
                                    // one is appended with "&" to both name and room, but only
                                    // when the name and the room both differ from what is stored;
                                    // otherwise the stored entry stays as it is.
                                    if (!qname.equals(name) && !qroom.equals(room)) {
                                        editor.putString(flag + "_" + s + "_" + w + "_week_" + temp1.get(j).toString() + "_name", qname + "&" + name);
                                        editor.putString(flag + "_" + s + "_" + w + "_week_" + temp1.get(j).toString() + "_room", qroom + "&" + room);
                                    }
                                } else {
                                    editor.putString(flag + "_" + s + "_" + w + "_week_" + temp1.get(j).toString() + "_name", name);
                                    editor.putString(flag + "_" + s + "_" + w + "_week_" + temp1.get(j).toString() + "_room", room);
                                }
                                // Commits after every week entry, so the next pref.getString sees
                                // the value just written when a later piece does its merge check.
                                editor.commit();
                            }
                        }
                    }
                }
            }
        }
        // Set only after every cell has been processed; the polling timer waits on this.
        isAnalysisOK = true;
    }

    //进入个人信息页面
    private void gotoGrxx(String url, String lex, String fid) {
        // Requests the personal-information page on the academic host; only failures are reported,
        // with their status code.
        HttpUtil.setHost("bkjw.hfut.edu.cn");

        RequestParams params = new RequestParams();

        HttpUtil.getClient().setURLEncodingEnabled(true);
        HttpUtil.get(HttpUtil.URL_grxx, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == HttpUtil.STATUS_CODE_SUCCESS) {
                    try {
                        new String(responseBody, "GB2312");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(GetCurriculumWithoutCheckCodeActivity.this, String.valueOf(statusCode), Toast.LENGTH_LONG).show();
            }
        });
    }

    //退出教务系统
    private void logoutJW() {
        // Called from gotoGrkb's callback. isLogoutJW becomes true whether the logout phrase is
        // found, not found, or the request fails, so a failed logout does not hold up the polling
        // timer.
        HttpUtil.setHost("bkjw.hfut.edu.cn");
        RequestParams params = new RequestParams();
        HttpUtil.getClient().setURLEncodingEnabled(true);
        HttpUtil.get(HttpUtil.URL_Logout_JW, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == HttpUtil.STATUS_CODE_SUCCESS) {
                    String res = null;
                    try {
                        res = new String(responseBody, "GB2312");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    //成功注销
                    if (!MyRegular.matcher(res, "(成功注销)").isEmpty()) {
                        isLogoutJW = true;
                    } else {
                        Toast.makeText(GetCurriculumWithoutCheckCodeActivity.this, "退出教务系统失败", Toast.LENGTH_SHORT).show();
                        isLogoutJW = true;
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                isLogoutJW = true;
                Toast.makeText(GetCurriculumWithoutCheckCodeActivity.this, String.valueOf(statusCode), Toast.LENGTH_LONG).show();
            }
        });
    }

    //退出统一登录平台
    private void logoutTYPT() {
        // Logs out of the sign-on host and decodes the reply as GB2312. Like logoutJW, it sets
        // isLogoutTYDL on a found phrase, a missing phrase and a failure alike.
        HttpUtil.setHost("ids1.hfut.edu.cn");
        RequestParams params = new RequestParams();
        HttpUtil.getClient().setEnableRedirects(true);
        HttpUtil.getClient().setURLEncodingEnabled(true);
        HttpUtil.get(HttpUtil.URL_Logout_TYDL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == HttpUtil.STATUS_CODE_SUCCESS) {
                    String res = null;
                    try {
                        res = new String(responseBody, "GB2312");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    //已经注销
                    if (!MyRegular.matcher(res, "(您已经注销)").isEmpty()) {
                        isLogoutTYDL = true;
                    } else {
                        Toast.makeText(GetCurriculumWithoutCheckCodeActivity.this, "退出统一登录平台失败", Toast.LENGTH_SHORT).show();
                        isLogoutTYDL = true;
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                isLogoutTYDL = true;
                Toast.makeText(GetCurriculumWithoutCheckCodeActivity.this, String.valueOf(statusCode), Toast.LENGTH_LONG).show();
            }
        });
    }
}
