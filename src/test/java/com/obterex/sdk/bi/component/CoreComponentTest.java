package com.obterex.sdk.bi.component;

import android.app.Application;
import android.os.Build;

import com.milavia.sdk.base.FunSdk;
import com.obterex.sdk.bi.BiUploads;
import com.obterex.sdk.bi.FunLogAgent;
import com.obterex.sdk.bi.LogAgentConfig;
import com.obterex.stubs.server.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The end re-send: a launch sends the session_end and launch_end that an earlier process never
 * sent, once, and never again the ends that were sent. A monitoring event names the device's OS.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreComponentTest {

    @Test
    public void onlyUnsentEndsAreResentOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FunSdk.attach(app);
        StandInServer server = StandInServer.start(new File("../src/main/assets/fpx_config.json"));
        try {
            FunLogAgent.getInstance().init(app, new LogAgentConfig("1001", server.baseUrl(), "google", "google", "1", 100));
            CoreComponent core = CoreComponent.getInstance();
            // A process opens a launch and a session and is killed before either ends.
            core.launch();
            core.onGameStart();
            String launch1 = core.mLaunchId;
            String session1 = core.mSessionId;
            // The next process resends both; the one after it (no session in between) only its
            // predecessor's launch_end.
            core.mLaunchId = "";
            core.mSessionId = null;
            core.launch();
            String launch2 = core.mLaunchId;
            core.mLaunchId = "";
            core.launch();
            // Ends sent normally are not resent by the next launch.
            core.onGameStart();
            String session3 = core.mSessionId;
            core.sessionEnd();
            core.launchEnd();
            core.launch();

            List<JSONObject> launchEnds = BiUploads.await(server, "launch_end", 4, 4);
            assertEquals(3, launchEnds.size());
            assertEquals(launch1, launchEnds.get(0).getString("launch_id"));
            assertEquals(launch2, launchEnds.get(1).getString("launch_id"));
            List<JSONObject> sessionEnds = BiUploads.named(server, "session_end");
            assertEquals(2, sessionEnds.size());
            assertEquals(session1, sessionEnds.get(0).getString("session_id"));
            assertEquals(launch1, sessionEnds.get(0).getString("launch_id"));
            assertEquals(session3, sessionEnds.get(1).getString("session_id"));

            MonitorComponent.getInstance().traceMonitoring("net_monitor", new HashMap<>());
            JSONObject monitor = BiUploads.await(server, "net_monitor", 1, 4).get(0);
            assertEquals("Android " + Build.VERSION.RELEASE, monitor.getJSONObject("detail").getString("os"));
        } finally {
            server.stop();
        }
    }
}
