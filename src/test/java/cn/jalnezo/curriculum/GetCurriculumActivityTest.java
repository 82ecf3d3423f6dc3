package cn.jalnezo.curriculum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalStub;

@RunWith(RobolectricTestRunner.class)
public class GetCurriculumActivityTest {
    private PortalStub stub;
    private GetCurriculumActivity login;

    @Before
    public void openWithCaptcha() throws Exception {
        stub = Portal.start();
        login = Robolectric.buildActivity(GetCurriculumActivity.class).setup().get();
        Portal.await(() -> login.imageView_code.getDrawable() != null);
    }

    private void logIn(String id, String psw, String code) {
        login.input_ID.setText(id);
        login.input_psw.setText(psw);
        login.input_code.setText(code);
        login.login_Button.performClick();
    }

    @Test
    public void importsTheTimetableIntoMyCurriculumAndOpensTheMainScreen() throws Exception {
        logIn("2019217001", "secret1", stub.lastCaptcha);
        Portal.await(() -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences my = login.getSharedPreferences("myCurriculum", Context.MODE_PRIVATE);
        assertTrue(my.getBoolean("myCurriculum", false));
        assertEquals("高等数学", my.getString("myCurriculum_0_1_week_1_name", ""));
        assertEquals("A101", my.getString("myCurriculum_1_1_week_16_room", ""));
        assertEquals("大学英语", my.getString("myCurriculum_2_3_week_2_name", ""));
        assertEquals("", my.getString("myCurriculum_2_3_week_3_name", ""));
        assertEquals("程序设计", my.getString("myCurriculum_5_5_week_15_name", ""));
        Portal.await(() -> stub.registered.stream().anyMatch(u -> "2019217001".equals(u.get("id"))));
        assertTrue(stub.requested.stream().noneMatch(url -> url.contains("secret1")));
    }

    @Test
    public void aFailedRequestClosesTheLoadingDialog() throws Exception {
        Portal.stop();
        try {
            logIn("2019217001", "secret1", stub.lastCaptcha);
            Portal.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Portal.start();
        }
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        logIn("2019217001", "secret1", stub.lastCaptcha.equals("0000") ? "1111" : "0000");
        Portal.await(() -> "验证码错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.getSharedPreferences("myCurriculum", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        logIn("2019217001", "wrong", stub.lastCaptcha);
        Portal.await(() -> "用户不存在或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anIdThatIsNotTenDigitsIsRefusedBeforeAnyRequest() {
        logIn("201921700", "secret1", stub.lastCaptcha);
        assertEquals("请确认输入无误后重新提交！", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void skippingMarksBothTimetablesAndOpensTheMainScreen() {
        login.jumpToMain.performClick();
        assertTrue(login.getSharedPreferences("anotherCurriculum", Context.MODE_PRIVATE).getBoolean("anotherCurriculum", false));
        assertNotNull(Robolectric.buildActivity(MainActivity.class).setup().get().table);
    }
}
