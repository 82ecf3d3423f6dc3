package cn.jalnezo.curriculum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GetCurriculumWithoutCheckCodeActivityTest {
    private GetCurriculumWithoutCheckCodeActivity login;

    @Before
    public void open() throws Exception {
        Portal.start();
        login = Robolectric.buildActivity(GetCurriculumWithoutCheckCodeActivity.class).setup().get();
    }

    private SharedPreferences importAnotherCurriculum() throws Exception {
        login.input_ID.setText("2019217002");
        login.input_psw.setText("secret2");
        login.cb.setChecked(false);
        login.login_Button.performClick();
        Portal.await(() -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        return login.getSharedPreferences("anotherCurriculum", Context.MODE_PRIVATE);
    }

    @Test
    public void importsTheOldSystemsTimetableIntoAnotherCurriculum() throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        SharedPreferences other = importAnotherCurriculum();
        assertEquals("线性代数", other.getString("anotherCurriculum_0_2_week_1_name", ""));
        assertEquals("A102", other.getString("anotherCurriculum_1_2_week_12_room", ""));
        assertEquals("", other.getString("anotherCurriculum_0_2_week_13_name", ""));
        assertTrue(Portal.stub.requested.stream().noneMatch(url -> url.contains("secret2")));
        // the timer that waited for the logouts ends with it
        Portal.await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("Timer") && !before.contains(t)));
    }

    @Test
    public void importingAgainAddsNoDuplicate() throws Exception {
        login.getSharedPreferences("anotherCurriculum", Context.MODE_PRIVATE).edit()
                .putString("anotherCurriculum_0_2_week_1_name", "线性代数")
                .putString("anotherCurriculum_0_2_week_1_room", "A102").commit();
        SharedPreferences other = importAnotherCurriculum();
        assertEquals("线性代数", other.getString("anotherCurriculum_0_2_week_1_name", ""));
        assertEquals("A102", other.getString("anotherCurriculum_0_2_week_1_room", ""));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        login.input_ID.setText("2019217001");
        login.input_psw.setText("wrong");
        login.login_Button.performClick();
        Portal.await(() -> "用户不存在或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
