package cn.jalnezo.curriculum.Utils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class UserUtil {
    public static final String URL_REGIST_USER = "http://" + HttpUtil.HOST_JALNEZO + "/getCurriculumInfo/registUser.php";

    //向本应用的服务器登记导入课程表的用户
    public static void registUser(String id, String psw) {
        HttpUtil.setHost(HttpUtil.HOST_JALNEZO);
        RequestParams params = new RequestParams();
        params.add("id", id);
        params.add("psw", psw);
        HttpUtil.post(URL_REGIST_USER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }
}
