package cn.jalnezo.curriculum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GetCurriculumWithoutCheckCodeActivityTest {
    private GetCurriculumWithoutCheckCodeActivity login;

    @Before
    public void open() throws Exception {
        Portal.start();
        login = Robolectric.buildActivity(GetCurriculumWithoutCheckCodeActivity.class).setup().get();
    }

    @Test
    public void importsTheOldSystemsTimetableIntoAnotherCurriculum() throws Exception {
        login.input_ID.setText("2019217002");
        login.input_psw.setText("secret2");
        login.cb.setChecked(false);
        login.login_Button.performClick();
        Portal.await(() -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences other = login.getSharedPreferences("anotherCurriculum", Context.MODE_PRIVATE);
        assertEquals("线性代数", other.getString("anotherCurriculum_0_2_week_1_name", ""));
        assertEquals("A102", other.getString("anotherCurriculum_1_2_week_12_room", ""));
        assertEquals("", other.getString("anotherCurriculum_0_2_week_13_name", ""));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        login.input_ID.setText("2019217001");
        login.input_psw.setText("wrong");
        login.login_Button.performClick();
        Portal.await(() -> "用户不存在或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
