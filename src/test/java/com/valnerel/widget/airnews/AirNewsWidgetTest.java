package com.valnerel.widget.airnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.valnerel.launcher3.LauncherTest.waitFor;

import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ToggleButton;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.valnerel.launcher3.Launcher;
import com.valnerel.launcher3.LauncherTest;
import com.valnerel.launcher3.R;
import com.valnerel.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AirNewsWidgetTest {
    private StubServer mServer;
    private Launcher mLauncher;

    @Before
    public void startServer() throws Exception {
        mServer = StubServer.start();
    }

    @After
    public void stopServer() {
        if (mServer != null) {
            mServer.stop();
        }
    }


    private AirNewsWidget openNewsPage() throws Exception {
        mLauncher = LauncherTest.start().get();
        View page = LauncherTest.swipeToLeftPage(mLauncher);
        assertTrue(page instanceof AirNewsWidget);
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

    private AirNewsWidget openLoadedNewsPage() throws Exception {
        final AirNewsWidget page = openNewsPage();
        waitFor(() -> !titles(page).isEmpty());
        return page;
    }

    @Test
    public void pullToRefreshReloadsAndScrollingToTheEndAppendsTheNextPage() throws Exception {
        final AirNewsWidget page = openLoadedNewsPage();
        AirNewsRefreshView refresh = page.findViewById(R.id.airnews_mainlayout_swiperefreshlayout);
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ShadowToast.reset();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitFor(() -> ShadowToast.getLatestToast() != null && !refresh.isRefreshing());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.airnews_toast_message);
        assertEquals("News refreshed", toast.getText().toString());

        final int before = titles(page).size();
        RecyclerView list = page.findViewById(R.id.widget_airnews_content_view);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> titles(page).size() > before);
        assertEquals("Home story " + (before + 2), titles(page).get(before));
    }

    @Test
    public void rowsBindTwoImagesNoTimeAndABannerWithoutLeftoversOrACrash() throws Exception {
        AirNewsWidget page = openNewsPage();
        RecyclerView list = page.findViewById(R.id.widget_airnews_content_view);
        AirNewsRowViewHolder row = ((AirNewsListAdapter) list.getAdapter()).onCreateViewHolder(list, 0);
        AirNewsNewsInfo three = new AirNewsNewsInfo(new JSONObject().put("title", "Three").put("imgs", "[\"a\",\"b\",\"c\"]"));
        three.setUpdateTime("2026-12-01");
        three.setupView(mLauncher, row);

        new AirNewsNewsInfo(new JSONObject().put("title", "Two").put("imgs", "[\"d\",\"e\"]")).setupView(mLauncher, row);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.airnews_item_image_layout).getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.airnews_item_main_image_layout).getVisibility());
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.airnews_item_end_time_txt)).getText().toString());

        AirNewsAdvInfo banner = new AirNewsAdvInfo(new JSONObject());
        banner.setGoogleAD(new AdView(mLauncher));
        banner.setupView(mLauncher, ((AirNewsListAdapter) list.getAdapter()).onCreateViewHolder(list, 1));
    }

    @Test
    public void choosingACategoryInTheDrawerLoadsItsNewsAndTheImageToggleIsKept() throws Exception {
        final AirNewsWidget page = openLoadedNewsPage();
        final ListView drawer = page.findViewById(R.id.airnews_tools_recyclervview);
        waitFor(() -> drawer.getAdapter() != null && drawer.getAdapter().getCount() >= 3);
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View item = drawer.getAdapter().getView(i, null, drawer);
            names.add(((TextView) item.findViewById(R.id.airnews_tools_item_title)).getText().toString());
        }
        assertEquals("Home", names.get(0));
        int sports = names.indexOf("Sports");
        assertTrue(names.contains("Tech"));

        drawer.performItemClick(drawer.getAdapter().getView(sports, null, drawer), sports, sports);
        waitFor(() -> header(page).startsWith("Sports"));
        assertEquals("Sports story 2", titles(page).get(0));
        assertEquals("Sports", ((TextView) page.findViewById(R.id.airnews_title)).getText().toString());

        ToggleButton images = page.findViewById(R.id.airnews_tools_end_need_loadimage);
        boolean wanted = !AirNewsSharedpreferences.getInstance().getCurrentNeedLoadImage(mLauncher);
        images.performClick();
        assertEquals(wanted, AirNewsSharedpreferences.getInstance().getCurrentNeedLoadImage(mLauncher));
    }

    @Test
    public void tappingANewsItemOrTheHeaderOpensTheArticle() throws Exception {
        final AirNewsWidget page = openLoadedNewsPage();
        RecyclerView list = page.findViewById(R.id.widget_airnews_content_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1000);
        list.getChildAt(0).performClick();
        Intent article = shadowOf(mLauncher).getNextStartedActivity();
        assertEquals(AirNewsDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("http://news.sample-host.example/article/0/2", article.getStringExtra("uri"));

        AirNewsContainerView container = page.findViewById(R.id.widget_airnews_container_layout);
        ((View) container.getHeadViewBG().getParent()).performClick();
        assertEquals("http://news.sample-host.example/article/0/1",
                shadowOf(mLauncher).getNextStartedActivity().getStringExtra("uri"));

        AirNewsDetailActivity detail = Robolectric.buildActivity(AirNewsDetailActivity.class, article).setup().get();
        WebView web = (WebView) ((ViewGroup) detail.findViewById(R.id.airnews_webview_container)).getChildAt(0);
        assertEquals("http://news.sample-host.example/article/0/2", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void withTheServerDownTheErrorShowsAndALaterRefreshRecovers() throws Exception {
        mServer.stop();
        final AirNewsWidget page = openNewsPage();
        final View error = page.findViewById(R.id.airnews_loading_error_layout);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertTrue(titles(page).isEmpty());

        mServer = StubServer.start();
        AirNewsRefreshView refresh = page.findViewById(R.id.airnews_mainlayout_swiperefreshlayout);
        refresh.startInit(0);
        waitFor(() -> !titles(page).isEmpty());
        assertEquals("Home story 1", header(page));
    }


    @Test
    public void offlineThePageShowsTheNewsKeptFromTheLastLoadAndAPullRefreshesThemOnline() throws Exception {
        AirNewsWidget page = openLoadedNewsPage();
        ArrayList<String> shown = titles(page);
        Uri news = Uri.parse("content://com.valnerel.widget.airnews.provider/airnews");
        waitFor(() -> {
            try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(news, null, null, null, null)) {
                return c.getCount() > shown.size();
            }
        });
        mServer.stop();
        LauncherTest.setNetwork(false);

        final AirNewsWidget offline = openNewsPage();
        waitFor(() -> !titles(offline).isEmpty());
        assertEquals("Home story 1", header(offline));
        assertEquals(shown, titles(offline));
        assertTrue(offline.findViewById(R.id.airnews_loading_error_layout).getVisibility() != View.VISIBLE);

        mServer = StubServer.start();
        LauncherTest.setNetwork(true);
        AirNewsRefreshView refresh = offline.findViewById(R.id.airnews_mainlayout_swiperefreshlayout);
        ShadowToast.reset();
        refresh.doRefresh(false, 0);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.airnews_toast_message);
        assertEquals("News refreshed", toast.getText().toString());
    }

    @Test
    public void theDrawersAppsEntryOpensItsLinkAlsoAfterTheCategoriesReload() throws Exception {
        final AirNewsWidget page = openLoadedNewsPage();
        final ListView drawer = page.findViewById(R.id.airnews_tools_recyclervview);
        waitFor(() -> drawer.getAdapter() != null && drawer.getAdapter().getCount() >= 3);
        final int[] reloads = {0};
        drawer.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                reloads[0]++;
            }
        });
        AirNewsRefreshView refresh = page.findViewById(R.id.airnews_mainlayout_swiperefreshlayout);
        refresh.doRefresh(false, 0);
        waitFor(() -> reloads[0] > 0);

        int apps = 0;
        while (!"Apps".equals(((AirNewsToolbar.ToolbarItem) drawer.getAdapter().getItem(apps)).keyString)) {
            apps++;
        }
        drawer.performItemClick(drawer.getAdapter().getView(apps, null, drawer), apps, apps);
        Intent open = shadowOf(mLauncher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://apps.sample-host.example/", open.getDataString());
    }

    @Test
    public void onMobileDataWithoutWifiTheWarningShowsUntilDontAskAgain() throws Exception {
        LauncherTest.setNetwork(true);
        AirNewsRefreshView refresh = openNewsPage().findViewById(R.id.airnews_mainlayout_swiperefreshlayout);
        refresh.doRefresh(false, 0);
        PopupWindow warning = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(warning != null && warning.isShowing());

        ((CheckBox) warning.getContentView().findViewById(R.id.airnews_poop_image)).setChecked(true);
        warning.getContentView().findViewById(R.id.airnews_poop_true).performClick();
        assertTrue(!warning.isShowing());
        assertTrue(!AirNewsSharedpreferences.getInstance().getTrueOrFalsePoop(mLauncher));

        refresh.doRefresh(false, 0);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() == warning);
    }
}
