package cn.jalnezo.curriculum;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SpareSeatActivityTest {
    @Test
    public void listsTheNewAreaThenTheOldOne() throws Exception {
        Portal.start();
        SpareSeatActivity seats = Robolectric.buildActivity(SpareSeatActivity.class).setup().get();
        Portal.await(() -> !seats.swipeRefreshLayout.isRefreshing());
        LinearLayout rows = seats.findViewById(R.id.addll);
        assertEquals(Arrays.asList("翡翠湖图书馆一楼", "120", "80", "翡翠湖图书馆二楼", "95", "105",
                "↓---老-区---↓", "屯溪路图书馆", "60", "40"), Portal.texts(rows));
    }

    @Test
    public void aFailedFetchToastsAndStopsRefreshing() throws Exception {
        Portal.start();
        Portal.stop();
        try {
            SpareSeatActivity seats = Robolectric.buildActivity(SpareSeatActivity.class).setup().get();
            Portal.await(() -> !seats.swipeRefreshLayout.isRefreshing());
            assertEquals("获取失败，请重试！", ShadowToast.getTextOfLatestToast());
        } finally {
            Portal.start();
        }
    }
}
