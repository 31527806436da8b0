package com.obterex.sdk.fpx.core.bitest;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

import com.milavia.sdk.base.log.FunLog;

import java.util.Map;

/**
 * Test aid for BI: in a debuggable build of the game it logs each advert event the stats wrapper
 * passes on, so a tester can check them.
 */
public class BITestManager {

    private boolean mEnabled;

    public static BITestManager getInstance() {
        return InstanceImpl.mInstance;
    }

    public void init(Activity activity) {
        mEnabled = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public void testToolTypeAD(String event, Map<String, Object> map) {
        if (mEnabled) {
            FunLog.i("[BITestManager|testToolTypeAD] advert event {0}: {1}", event, map);
        }
    }

    private static class InstanceImpl {
        private InstanceImpl() {
        }

        static final BITestManager mInstance = new BITestManager();
    }
}
