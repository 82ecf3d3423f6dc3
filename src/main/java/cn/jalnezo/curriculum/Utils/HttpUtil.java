/*
 * Wraps one shared static AsyncHttpClient that every get and post goes through. The static block
 * routes it through a proxy when system properties name one, sets a 5-second timeout and adds
 * default headers, including Host for my.hfut.edu.cn. Headers stay on the shared client, so a
 * caller aiming at another host calls setHost first. That Host then applies to all later requests
 * until it is changed again. setNewAsyncHttpClient cancels outstanding requests and swaps in a
 * fresh client that gets only the proxy setting.
 */
package cn.jalnezo.curriculum.Utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpUtil {
    /**
     * setNewAsyncHttpClient replaces this client, so a reference kept from getClient may point to
     * the discarded one.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static final String URL_BASE = "http://my.hfut.edu.cn/";
    public static final String URL_LOGIN = "http://my.hfut.edu.cn/userPasswordValidate.portal";
    public static final String URL_CHECK_CODE = "http://my.hfut.edu.cn/captchaValidate.portal";
    public static final String URL_CODE = "http://my.hfut.edu.cn/captchaGenerate.portal";
    public static final String URL_RedirectToConsole = "http://ids1.hfut.edu.cn/amserver/base/AMAdminFrame?&amconsoleRedirect=1&";
    public static final String URL_AMAdminFrame = "http://ids1.hfut.edu.cn/amconsole/base/AMAdminFrame";
    public static final String URL_LOGIN_WITHOUT_CHECKCODE = "http://ids1.hfut.edu.cn/amserver/UI/Login";

    public static String URL_MAIN = "http://my.hfut.edu.cn/index.portal";
    public static String URL_grxx = "http://bkjw.hfut.edu.cn/student/asp/xsxxxxx.asp";
    public static String URL_grkb = "http://bkjw.hfut.edu.cn/student/asp/grkb1.asp";
    public static String URL_StuIndex ="http://bkjw.hfut.edu.cn/StuIndex.asp";
    public static String URL_Logout_TYDL = "http://ids1.hfut.edu.cn/amserver/UI/Login";
    public static String URL_Logout_XXMH = "http://my.hfut.edu.cn/logout.portal";
    public static String URL_Logout_JW = "http://bkjw.hfut.edu.cn/scripts/logout.asp";

    public static String URL_NewStuIndex = "http://jxglstu.hfut.edu.cn/eams5-student/wiscom-sso/login";
    public static String URL_NewGrkb = "http://jxglstu.hfut.edu.cn/eams5-student/for-std/course-table";
    public static String URL_Logout_NewJW = "http://jxglstu.hfut.edu.cn/eams5-student/local-logout";

    public static final String HOST_JALNEZO = "www.campus-tools.example";
    public static final String HOST_FEEDBACK = "feedback.campus-tools.example";
    public static String HOST_NewJW = "jxglstu.hfut.edu.cn";
    public static int STATUS_CODE_SUCCESS = 200; //response mHandler success
    public static String HOST = "my.hfut.edu.cn";
    public static final String handleLoginSuccessed = "<script type=\"text/javascript\">(opener || parent).handleLoginSuccessed();</script>\n";
    public static final String handleLoginFailure = "<script type=\"text/javascript\">(opener || parent).handleLoginFailure(false,'用户不存在或密码错误');</script>\n";

    static {
        useProxy(client);
        // Timeout in milliseconds; it applies to this first client only, not to one made by
        // setNewAsyncHttpClient.
        client.setTimeout(5000);
        client.addHeader("Host", HOST);
        client.addHeader("Accept", "application/x-shockwave-flash, image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, */*");
        client.addHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
    }

    public static void get(String urlString, AsyncHttpResponseHandler res) //用一个完整url获取一个string对象
    {
        client.get(urlString, res);
    }

    public static void get(String urlString, RequestParams params, AsyncHttpResponseHandler res)   //url里面带参数
    {
        client.get(urlString, params, res);
    }

    public static void get(String urlString, BinaryHttpResponseHandler res) //下载数据使用，会返回byte数据
    {
        client.get(urlString, res);
    }

    public static void post(String urlString, AsyncHttpResponseHandler res) {
        client.post(urlString, res);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler res) {
        client.post(url, params, res);
    }

    public static void post(String url, BinaryHttpResponseHandler res) {
        client.post(url, res);
    }

    public static AsyncHttpClient getClient() {
        return client;
    }

    public static void setHost(String host) {
        // Removing first keeps a single Host header instead of sending two.
        client.removeHeader("Host");
        client.addHeader("Host", host);
    }

    public static void setNewAsyncHttpClient(){
        // true allows requests already running to be interrupted.
        client.cancelAllRequests(true);
        client = new AsyncHttpClient();
        // The new client gets the proxy but not the timeout or headers set in the static block.
        useProxy(client);
    }

    //设置了 http.proxyHost（及 http.proxyPort）时经该代理发送请求
    private static void useProxy(AsyncHttpClient c) {
        // No proxy is set when http.proxyHost is absent. The port defaults to 80, and a
        // non-numeric http.proxyPort makes parseInt throw NumberFormatException.
        String proxyHost = System.getProperty("http.proxyHost");
        if (proxyHost != null)
            c.setProxy(proxyHost, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
    }

}
