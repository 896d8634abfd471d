package com.valnerel.widget.airnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valnerel.launcher3.Launcher;
import com.valnerel.launcher3.LauncherTest;
import com.valnerel.launcher3.R;
import com.valnerel.stub.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AirNewsWidgetTest {
    private NewsServer mServer;
    private Launcher mLauncher;

    @Before
    public void startServer() throws Exception {
        mServer = new NewsServer(80, "stubs/data/news.json");
    }

    @After
    public void stopServer() {
        if (mServer != null) {
            mServer.stop();
        }
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", condition.call());
    }

    private AirNewsWidget openNewsPage() throws Exception {
        mLauncher = LauncherTest.start().get();
        long now = SystemClock.uptimeMillis();
        mLauncher.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 600, 0));
        mLauncher.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 300, 600, 0));
        mLauncher.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 500, 600, 0));
        ShadowLooper.idleMainLooper();
        View page = ((android.view.ViewGroup) mLauncher.findViewById(R.id.drag_layer)).getChildAt(0);
        assertTrue(page instanceof AirNewsWidget);
        assertEquals(View.VISIBLE, page.getVisibility());
        return (AirNewsWidget) page;
    }

    private static ArrayList<String> titles(AirNewsWidget page) {
        AirNewsContainerView container = page.findViewById(R.id.widget_airnews_container_layout);
        ArrayList<String> titles = new ArrayList<String>();
        for (AirNewsBaseInfo info : container.getAdapter().getAirNewsInfos()) {
            if (info instanceof AirNewsNewsInfo) {
                titles.add(((AirNewsNewsInfo) info).getTitle());
            }
        }
        return titles;
    }

    private static String header(AirNewsWidget page) {
        return ((TextView) page.findViewById(R.id.airnews_head_item_title)).getText().toString();
    }

    @Test
    public void openingThePageLoadsTheHomeNewsAndSavesThem() throws Exception {
        final AirNewsWidget page = openNewsPage();
        waitFor(() -> !titles(page).isEmpty());

        assertEquals("Home story 1", header(page));
        assertEquals("Home story 2", titles(page).get(0));
        Uri news = Uri.parse("content://com.valnerel.widget.airnews.provider/airnews");
        waitFor(() -> {
            try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(news, null, null, null, null)) {
                return c.getCount() > 0;
            }
        });
    }
}
