package cn.jalnezo.curriculum;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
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

    private void assertTheFetchFails() throws Exception {
        SpareSeatActivity seats = Robolectric.buildActivity(SpareSeatActivity.class).setup().get();
        Portal.await(() -> !seats.swipeRefreshLayout.isRefreshing());
        assertEquals("获取失败，请重试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedFetchToastsAndStopsRefreshing() throws Exception {
        Portal.start();
        Portal.stop();
        try {
            assertTheFetchFails();
        } finally {
            Portal.start();
        }
    }

    @Test
    public void anEmptyAnswerToastsAndStopsRefreshing() throws Exception {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), Portal.start().port());
        Portal.stop();
        HttpServer empty = HttpServer.create(address, 0);
        empty.createContext("/", ex -> {
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        empty.start();
        try {
            assertTheFetchFails();
        } finally {
            empty.stop(0);
            Portal.start();
        }
    }
}
