/*
 * Stand-in for the servers that the app talks to and that can't be reached here: the
 * university's sign-in portal (my.hfut.edu.cn), its new and old teaching systems
 * (jxglstu.hfut.edu.cn, bkjw.hfut.edu.cn), its login without captcha (ids1.hfut.edu.cn), the
 * app's own server (www.campus-tools.example) and its feedback script (feedback.example).
 * One HTTP server on 127.0.0.1, reached as the app's HTTP proxy (http.proxyHost, http.proxyPort),
 * that tells the hosts apart by the URL each request names. Students, their timetables and the
 * free seats come from users.txt, courses.txt and seats.txt beside this file; every answer is made
 * from them and from the request. One session cookie, set for hfut.edu.cn, serves all its hosts.
 *
 * Start, from the project's root: java stubs/server/portal/PortalStub.java 8089
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class PortalStub {
    static final Charset GB2312 = Charset.forName("GB2312");
    static final String NUMERALS = "一二三四五六七八九十";
    static final String WEEKDAYS = "一二三四五六日";
    static final String NEW_JW = "jxglstu.hfut.edu.cn/eams5-student/";
    // Lit segments a-g of the digits 0-9, and where each segment lies (x, y, width, height).
    static final int[] DIGITS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
    static final int[][] SEGMENTS = {{2, 0, 8, 2}, {10, 2, 2, 10}, {10, 14, 2, 10}, {2, 24, 8, 2},
            {0, 14, 2, 10}, {0, 2, 2, 10}, {2, 12, 8, 2}};

    static class Session {
        String captcha; // the code of the last captcha drawn, good for one try
        String user;    // the signed-in student
        boolean jw;     // signed in to the new teaching system too
    }

    private final HttpServer server;
    private final Path dir;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    /** The URLs asked for, with their queries, in order. */
    public final List<String> requested = new CopyOnWriteArrayList<>();
    /** What the app's server and the feedback script were sent, in order. */
    public final List<Map<String, String>> registered = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();
    /** The captcha code drawn last. */
    public volatile String lastCaptcha;

    public PortalStub(int port, Path dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        PortalStub stub = new PortalStub(Integer.parseInt(args[0]), Paths.get("stubs/server/portal"));
        System.out.println("PortalStub on 127.0.0.1:" + stub.port() + ", to be used as the HTTP proxy");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            requested.add(uri.toString());
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            Map<String, String> q = form(uri.getRawQuery());
            q.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            answer(ex, host + uri.getPath(), q, session(ex, host));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void answer(HttpExchange ex, String where, Map<String, String> q, Session s) throws IOException {
        String[] user = s == null ? null : user(s.user);
        String id = q.get("Login.Token1");
        switch (where) {
            case "my.hfut.edu.cn/captchaGenerate.portal":
                s.captcha = lastCaptcha = String.format("%04d", random.nextInt(10000));
                System.out.println("captcha: " + s.captcha);
                send(ex, 200, "image/png", captcha(s.captcha));
                return;
            case "my.hfut.edu.cn/captchaValidate.portal":
                page(ex, String.valueOf(q.getOrDefault("captcha", "").equals(s.captcha)), StandardCharsets.UTF_8);
                return;
            case "my.hfut.edu.cn/userPasswordValidate.portal":
                if (s.captcha == null || !s.captcha.equals(q.get("captchaField"))) {
                    page(ex, loginFailure("验证码非法"), StandardCharsets.UTF_8);
                } else if (!knows(id, q.get("Login.Token2"))) {
                    page(ex, loginFailure("用户不存在或密码错误"), StandardCharsets.UTF_8);
                } else {
                    signIn(s, id);
                    page(ex, "<script type=\"text/javascript\">(opener || parent).handleLoginSuccessed();</script>\n", StandardCharsets.UTF_8);
                }
                s.captcha = null;
                return;
            case "ids1.hfut.edu.cn/amserver/UI/Login":
                if (id == null) {
                    s.user = null;
                    s.jw = false;
                    page(ex, "您已经注销", GB2312);
                } else if (failures.getOrDefault(id, 0) >= 3) {
                    page(ex, "验证码错误，请输入验证码", StandardCharsets.UTF_8);
                } else if (knows(id, q.get("Login.Token2"))) {
                    signIn(s, id);
                    page(ex, "登录成功", StandardCharsets.UTF_8);
                } else {
                    failures.merge(id, 1, Integer::sum);
                    page(ex, "用户名或密码错误", StandardCharsets.UTF_8);
                }
                return;
            case "www.campus-tools.example/getCurriculumInfo/getSpareSeat.php":
                page(ex, seats(q.get("type")), GB2312);
                return;
            case "www.campus-tools.example/getCurriculumInfo/registUser.php":
                registered.add(q);
                page(ex, "1", StandardCharsets.UTF_8);
                return;
            case "feedback.example/feedbackCurriculum.php":
                boolean complete = true;
                for (String key : new String[]{"username", "userid", "useraddr", "comments"}) {
                    complete &= !q.getOrDefault(key, "").isEmpty();
                }
                if (complete) {
                    feedback.add(q);
                }
                page(ex, complete ? "1" : "-1", StandardCharsets.UTF_8);
                return;
            case "bkjw.hfut.edu.cn/scripts/logout.asp":
                page(ex, "成功注销", GB2312);
                return;
            case NEW_JW + "local-logout":
                s.jw = false;
                page(ex, "已退出", StandardCharsets.UTF_8);
                return;
        }
        if (user == null) {
            send(ex, where.contains("hfut.edu.cn/") ? 403 : 404, "text/plain", new byte[0]);
        } else if (where.equals("my.hfut.edu.cn/index.portal") || where.endsWith("/base/AMAdminFrame")) {
            page(ex, "欢迎，" + user[2], StandardCharsets.UTF_8);
        } else if (where.equals("bkjw.hfut.edu.cn/StuIndex.asp")) {
            page(ex, "欢迎，" + user[2], GB2312);
        } else if (where.equals("bkjw.hfut.edu.cn/student/asp/grkb1.asp")) {
            page(ex, oldTimetable(user), GB2312);
        } else if (where.equals(NEW_JW + "wiscom-sso/login")) {
            s.jw = true;
            page(ex, "欢迎，" + user[2], StandardCharsets.UTF_8);
        } else if (!s.jw) {
            send(ex, 403, "text/plain", new byte[0]);
        } else if (where.equals(NEW_JW + "for-std/course-table")) {
            ex.getResponseHeaders().add("Location", "http://" + NEW_JW + "for-std/course-table/info/" + user[3]);
            send(ex, 302, "text/plain", new byte[0]);
        } else if (where.equals(NEW_JW + "for-std/course-table/info/" + user[3])) {
            page(ex, user[2] + " 的课表", StandardCharsets.UTF_8);
        } else if (where.equals(NEW_JW + "for-std/course-table/get-data") && user[3].equals(q.get("dataId"))) {
            page(ex, newTimetable(user[0]), StandardCharsets.UTF_8);
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private void signIn(Session s, String id) {
        s.user = id;
        failures.remove(id);
    }

    private String loginFailure(String why) {
        return "<script type=\"text/javascript\">(opener || parent).handleLoginFailure(false,'" + why + "');</script>\n";
    }

    /** The timetable JSON of the new teaching system. */
    private String newTimetable(String id) throws IOException {
        StringJoiner lessons = new StringJoiner(",", "{\"lessons\":[", "]}");
        for (String[] c : rows("courses.txt")) {
            if (!c[0].equals(id)) {
                continue;
            }
            int first = Integer.parseInt(c[3]), last = Integer.parseInt(c[4]);
            List<Integer> weeks = weeks(c[5]);
            String text = "周" + WEEKDAYS.charAt(Integer.parseInt(c[2]) - 1) + " " + c[5] + "周 第"
                    + numeral(first) + "节~第" + numeral(last) + "节 " + c[7] + " " + c[6];
            lessons.add("{\"course\":{\"nameZh\":" + quote(c[1]) + "},\"actualPeriods\":" + weeks.size() * (last - first + 1)
                    + ",\"scheduleText\":{\"dateTimePlaceText\":{\"text\":" + quote(text) + "}},\"suggestScheduleWeeks\":" + weeks + "}");
        }
        return lessons.toString();
    }

    /** The old teaching system's timetable page: 11 cells before the grid, then 11 rows of 8 cells. */
    private String oldTimetable(String[] user) throws IOException {
        StringBuilder html = new StringBuilder("<html><body><table><tr><td>学号：" + user[0] + "</td><td>姓名：" + user[2]
                + "</td><td>本学期课表</td></tr><tr><td>节次</td>");
        for (char day : WEEKDAYS.toCharArray()) {
            html.append("<td>星期").append(day).append("</td>");
        }
        html.append("</tr>");
        List<String[]> courses = rows("courses.txt");
        for (int session = 1; session <= 11; session++) {
            html.append("<tr><td>第").append(numeral(session)).append("节</td>");
            for (int day = 1; day <= 7; day++) {
                StringJoiner cell = new StringJoiner("/");
                for (String[] c : courses) {
                    if (c[0].equals(user[0]) && Integer.parseInt(c[2]) == day
                            && Integer.parseInt(c[3]) <= session && session <= Integer.parseInt(c[4])) {
                        cell.add(c[1] + "[" + c[6] + " " + c[5] + "]");
                    }
                }
                html.append("<td>").append(cell).append("</td>");
            }
            html.append("</tr>");
        }
        return html.append("</table></body></html>").toString();
    }

    private String seats(String type) throws IOException {
        StringJoiner list = new StringJoiner(",", "[", "]");
        for (String[] r : rows("seats.txt")) {
            if (r[0].equals(type)) {
                list.add("{\"place\":" + quote(r[1]) + ",\"used\":" + quote(r[2]) + ",\"spare\":" + quote(r[3]) + "}");
            }
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        return "{\"statue\":true,\"data\":{\"time\":" + quote(time) + ",\"list\":" + list + "}}";
    }

    /** "1~16" gives weeks 1 to 16; "2~16双" the even ones, "1~15单" the odd ones. */
    static List<Integer> weeks(String spec) {
        List<Integer> weeks = new ArrayList<>();
        Matcher m = Pattern.compile("(\\d+)~(\\d+)(单|双)?").matcher(spec);
        while (m.find()) {
            for (int w = Integer.parseInt(m.group(1)); w <= Integer.parseInt(m.group(2)); w++) {
                if (m.group(3) == null || (w % 2 == 1) == m.group(3).equals("单")) {
                    weeks.add(w);
                }
            }
        }
        return weeks;
    }

    static String numeral(int n) {
        return n <= 10 ? String.valueOf(NUMERALS.charAt(n - 1)) : "十" + NUMERALS.charAt(n - 11);
    }

    /** A PNG of the code, its digits drawn as seven segments. */
    static byte[] captcha(String code) throws IOException {
        BufferedImage image = new BufferedImage(16 * code.length() + 8, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(new Color(0x1e88e5));
        for (int i = 0; i < code.length(); i++) {
            for (int k = 0; k < 7; k++) {
                if ((DIGITS[code.charAt(i) - '0'] >> k & 1) != 0) {
                    int[] r = SEGMENTS[k];
                    g.fillRect(4 + 16 * i + r[0], 2 + r[1], r[2], r[3]);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private Session session(HttpExchange ex, String host) {
        if (!host.endsWith("hfut.edu.cn")) {
            return null;
        }
        Matcher m = Pattern.compile("SID=(\\w+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
        if (m.find() && sessions.containsKey(m.group(1))) {
            return sessions.get(m.group(1));
        }
        String sid = Long.toHexString(random.nextLong());
        ex.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Domain=.hfut.edu.cn; Path=/");
        Session s = new Session();
        sessions.put(sid, s);
        return s;
    }

    private boolean knows(String id, String password) throws IOException {
        String[] user = user(id);
        return user != null && user[1].equals(password);
    }

    private String[] user(String id) throws IOException {
        for (String[] u : rows("users.txt")) {
            if (u[0].equals(id)) {
                return u;
            }
        }
        return null;
    }

    private List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(dir.resolve(file), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\\|"));
            }
        }
        return rows;
    }

    static Map<String, String> form(String raw) {
        Map<String, String> form = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return form;
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private void page(HttpExchange ex, String text, Charset charset) throws IOException {
        send(ex, 200, "text/html; charset=" + charset.name(), text.getBytes(charset));
    }

    private void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
