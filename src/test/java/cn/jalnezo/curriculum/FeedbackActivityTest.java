package cn.jalnezo.curriculum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import portal.PortalStub;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private PortalStub stub;
    private FeedbackActivity feedback;

    @Before
    public void open() throws Exception {
        stub = Portal.start();
        feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.feedback_username.setText("张三");
        feedback.feedback_id.setText("2019217001");
        feedback.feedback_email.setText("zs@example.com");
    }

    private boolean shows(String text) {
        return Portal.texts(feedback.getWindow().getDecorView()).contains(text);
    }

    @Test
    public void sendsAllFourFields() throws Exception {
        int before = stub.feedback.size();
        feedback.feedback_comments.setText("很好用");
        feedback.fab.performClick();
        Portal.await(() -> shows("发送成功，谢谢您的反馈！"));
        Map<String, String> got = stub.feedback.get(before);
        assertEquals("张三", got.get("username"));
        assertEquals("2019217001", got.get("userid"));
        assertEquals("zs@example.com", got.get("useraddr"));
        assertEquals("很好用", got.get("comments"));
    }

    @Test
    public void anEmptyFieldSendsNothing() throws Exception {
        int before = stub.feedback.size();
        feedback.fab.performClick();
        Portal.await(() -> shows("请完整填写后再发送！"));
        assertEquals(before, stub.feedback.size());
    }
}
