package cn.jalnezo.curriculum;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import cn.jalnezo.curriculum.Utils.HttpUtil;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

public class FeedbackActivity extends AppCompatActivity {

    EditText feedback_username;
    EditText feedback_id;
    EditText feedback_email;
    EditText feedback_comments;

    FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        initView();

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canBeSend()){
                    sendFeedbackByMail(feedback_username.getText().toString(),
                            feedback_id.getText().toString(),
                            feedback_email.getText().toString(),
                            feedback_comments.getText().toString());
                }else {
                    Snackbar.make(view, "请完整填写后再发送！", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        });
    }

    /**
     * All four fields must be non-empty before sending.
     */
    private boolean canBeSend(){
        boolean flag1 = !"".equals(feedback_username.getText().toString());
        boolean flag2 = !"".equals(feedback_id.getText().toString());
        boolean flag3 = !"".equals(feedback_email.getText().toString());
        boolean flag4 = !"".equals(feedback_comments.getText().toString());
        return flag1 && flag2 && flag3 && flag4;
    }

    /**
     * Posts the feedback form; the host is set before the request is built.
     */
    private void sendFeedbackByMail(String username, String userid, String useraddr, String comments){
        HttpUtil.setHost("feedback.example");
        RequestParams params = new RequestParams();
        params.add("username", username);
        params.add("userid", userid);
        params.add("useraddr", useraddr);
        params.add("comments", comments);
        // Each submission carries the app's version code and name.
        params.add("versioncode", String.valueOf(MyApplication.thisVersion));
        params.add("versionname", MyApplication.thisVersionName);
        params.add("_", "");
        HttpUtil.getClient().setURLEncodingEnabled(true);
        HttpUtil.post("http://feedback.example/feedbackCurriculum.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only STATUS_CODE_SUCCESS is interpreted; any other status reaching onSuccess
                // shows nothing.
                if (statusCode == HttpUtil.STATUS_CODE_SUCCESS){
                    String response = "";
                    try {
                        // Java always supports UTF-8, so the catch branch is not expected to run;
                        // if it did, the response is dropped silently.
                        response =  new String(responseBody, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        return;
                    }
                    // The body is a bare code: "1" means sent, "-1" means missing parameters,
                    // anything else is a failure.
                    if ("1".equals(response)){
                        // Snackbars anchor to the fab because the callback has no view of its own.
                        Snackbar.make(fab, "发送成功，谢谢您的反馈！", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }else if ("-1".equals(response)){
                        Snackbar.make(fab, "参数不完整！", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }else {
                        Snackbar.make(fab, "发送失败，请重试！", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The status code is shown so network or server errors can be told apart.
                Snackbar.make(fab, "发送失败，请检查网络！statusCode："+statusCode, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
    }

    private void initView(){
        feedback_username = findViewById(R.id.feedback_username);
        feedback_id = findViewById(R.id.feedback_id);
        feedback_email = findViewById(R.id.feedback_email);
        feedback_comments = findViewById(R.id.feedback_comments);
    }
}
