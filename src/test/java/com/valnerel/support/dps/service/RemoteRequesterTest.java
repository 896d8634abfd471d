package com.valnerel.support.dps.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.valnerel.launcher3.LauncherTest.waitFor;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.EditText;

import cn.net.valnerel.push.protocal.AppUseInfo;
import cn.net.valnerel.push.protocal.AppsWrapper;
import cn.net.valnerel.push.protocal.JobBase;

import com.valnerel.launcher3.LauncherTest;
import com.valnerel.launcher3.R;
import com.valnerel.stub.StubServer;
import com.valnerel.support.dps.task.AppBaseTask;
import com.valnerel.support.dps.util.DpsSettings;
import com.valnerel.widget.searchbar.SearchBarActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteRequesterTest implements RemoteRequestListener {
    private Application mApp;
    private StubServer mServer;
    private Integer mError;
    private boolean mFinished;
    private DpsTaskNetworkAdapter mAdapter;

    @Before
    public void setUp() throws Exception {
        LauncherTest.newProcess();
        mApp = RuntimeEnvironment.getApplication();
        mServer = StubServer.start();
        ContentValues fastRetries = new ContentValues();
        fastRetries.put("headerRetryInterval", 1);
        fastRetries.put("headerRetryCount", 1);
        mApp.getContentResolver().update(DpsSettings.CONTENT_CONFIG_URI, fastRetries, null, null);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Override
    public void onRequestError(int errInState) {
        mError = errInState;
    }

    @Override
    public void onFinishRequest(AppBaseTask task, DpsTaskNetworkAdapter adapter) {
        mFinished = true;
        mAdapter = adapter;
    }


    private void poll(AppBaseTask task) throws Exception {
        mError = null;
        mFinished = false;
        RemoteRequester requester = new RemoteRequester(mApp, this);
        requester.setAppBaseTask(task);
        requester.run();
        waitFor(() -> mFinished || mError != null);
    }

    private String config(String column) {
        try (Cursor c = mApp.getContentResolver().query(DpsSettings.CONTENT_CONFIG_URI, null, null, null, null)) {
            c.moveToFirst();
            return c.getString(c.getColumnIndexOrThrow(column));
        }
    }

    @Test
    public void aPollStoresTheConfigAndFetchesOnlyNewPaVersions() throws Exception {
        poll(new AppBaseTask(mApp));
        assertTrue(mFinished);
        assertEquals("3600", config("LongInterval"));
        boolean announced = false;
        for (Intent sent : shadowOf(mApp).getBroadcastIntents()) {
            announced |= "com.valnerel.intent.broadcast.LONG_INTERVAL_CHANGED".equals(sent.getAction());
        }
        assertTrue(announced);
        List<String> versions = new ArrayList<String>();
        for (JobBase job : mAdapter.getJobs()) {
            versions.add(job.getPaVersion());
        }
        assertEquals(List.of("pa-101", "pa-102", "pa-103", "pa-104"), versions);
        assertEquals("Welcome", mAdapter.getJobs().get(0).getTitle());

        ContentValues known = new ContentValues();
        for (String version : List.of("pa-101", "pa-103", "pa-104")) {
            known.put("paVersion", version);
            mApp.getContentResolver().insert(DpsSettings.CONTENT_HEADER_URI, known);
        }
        poll(new AppBaseTask(mApp));
        assertEquals(1, mAdapter.getJobs().size());
        assertEquals("pa-102", mAdapter.getJobs().get(0).getPaVersion());

        known.put("paVersion", "pa-102");
        mApp.getContentResolver().insert(DpsSettings.CONTENT_HEADER_URI, known);
        poll(new AppBaseTask(mApp));
        assertEquals(Integer.valueOf(-3), mError);
    }

    @Test
    public void aDownAddressFailsOverToTheNextWhichIsKeptAndAllDownEndsInAnError() throws Exception {
        mApp.getSharedPreferences("dps_server_adds_list", 0).edit()
                .putString("address", "http://primary.example:58080/push0/main.do").commit();
        poll(new AppBaseTask(mApp));
        assertTrue(mFinished);
        assertEquals("http://backup.example/wdDPS/main.do",
                mApp.getSharedPreferences("dps_server_adds_list", 0).getString("address", null));

        mServer.stop();
        LauncherTest.newProcess();
        mApp.getSharedPreferences("dps_server_adds_list", 0).edit()
                .putString("address", "http://primary.example:58080/push0/main.do").commit();
        poll(new AppBaseTask(mApp));
        assertEquals(Integer.valueOf(-2), mError);
        mServer = StubServer.start();

        AppBaseTask apps = new AppBaseTask(mApp);
        apps.setApps(Collections.singletonList(new AppsWrapper()));
        poll(apps);
        assertTrue(mFinished);
    }

    @Test
    public void appInfoAndClickStatsUploadsAreAnsweredOk() throws Exception {
        AppBaseTask apps = new AppBaseTask(mApp);
        AppsWrapper app = new AppsWrapper();
        app.setPackageName("com.app0");
        app.setVersionCode(3);
        apps.setApps(Collections.singletonList(app));
        poll(apps);
        assertTrue(mFinished);
        assertNull(mAdapter);

        AppBaseTask hits = new AppBaseTask(mApp);
        AppUseInfo use = new AppUseInfo();
        use.setPackageName("com.app0");
        use.setCount("4");
        hits.setHits(Collections.singletonList(use));
        poll(hits);
        assertTrue(mFinished);
        assertNull(mAdapter);
    }

    @Test
    public void theSearchEngineThePushServerSetsIsTheOneTheSearchScreenUses() throws Exception {
        Robolectric.buildService(DpsService.class).create().startCommand(0, 1);
        waitFor(() -> config("searchBarEngine") != null);

        SearchBarActivity search = Robolectric.buildActivity(SearchBarActivity.class).setup().get();
        EditText edit = search.findViewById(R.id.searchbar_activity_edit);
        edit.setText("robots");
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://search.sample-host.example/find?q=robots",
                shadowOf(search).getNextStartedActivity().getDataString());
    }
}
