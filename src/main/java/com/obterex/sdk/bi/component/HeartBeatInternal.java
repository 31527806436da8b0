package com.obterex.sdk.bi.component;

import android.os.Handler;
import android.os.Looper;

import com.milavia.sdk.base.log.FunLog;

/**
 * Reports a "heartbeat" event every minute while a session is open (from session_start until
 * session_end); the beats stop by themselves once the session is closed.
 */
public class HeartBeatInternal {

    private static final long INTERVAL_MS = 60 * 1000L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mBeat = new Runnable() {
        @Override
        public void run() {
            if (CoreComponent.getInstance().mSessionId == null) {
                FunLog.d("[HeartBeatInternal|beat] session closed, stop");
                return;
            }
            BaseComponent.getInstance().traceEvent("heartbeat", "core", null, null);
            mHandler.postDelayed(this, INTERVAL_MS);
        }
    };

    public static HeartBeatInternal getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * (Re)starts the beats; with immediately the first one goes now, otherwise after one interval.
     */
    public void start(boolean immediately) {
        mHandler.removeCallbacks(mBeat);
        if (immediately) {
            mHandler.post(mBeat);
        } else {
            mHandler.postDelayed(mBeat, INTERVAL_MS);
        }
    }

    private static class InstanceImpl {
        private InstanceImpl() {
        }

        static final HeartBeatInternal mInstance = new HeartBeatInternal();
    }
}
