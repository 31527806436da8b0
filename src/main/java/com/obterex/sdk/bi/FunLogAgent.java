package com.obterex.sdk.bi;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.lifecycle.FunLifecycle;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.bi.component.BaseComponent;
import com.obterex.sdk.bi.component.CoreComponent;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Entry point of the BI layer: holds the config, reports events through BaseComponent, and drives
 * the launch and session events from the game activity's lifecycle (launch when it is created,
 * focus in/out on resume/pause, session and launch end when it is destroyed).
 */
public class FunLogAgent {

    private final Random mRandom = new Random();
    private volatile LogAgentConfig mConfig;
    private Context mContext;
    private volatile int mRumFrequency = 100;

    public static FunLogAgent getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * Runs once; later calls are ignored. The launch starts as soon as a game activity is known.
     */
    public synchronized void init(Context context, LogAgentConfig config) {
        if (mConfig != null) {
            FunLog.w("[FunLogAgent|init] already initialized");
            return;
        }
        mContext = context.getApplicationContext();
        mRumFrequency = config.getSamplingRate();
        mConfig = config;
        FunLog.i("[FunLogAgent|init] app id {0}, upload url {1}", config.getLogAgentAppId(), config.getUploadUrl());
        FunSdk.registerLifecycleCallback(this, new FunLifecycle.LifecycleCallback() {
            @Override
            public void onCreated(Bundle savedInstanceState) {
                // A launch closed by launchEnd (the activity was destroyed) opens again with the
                // next activity.
                if (TextUtils.isEmpty(CoreComponent.getInstance().mLaunchId)) {
                    CoreComponent.getInstance().launch();
                }
            }

            @Override
            public void onResumed() {
                CoreComponent.getInstance().focusIn();
            }

            @Override
            public void onPaused() {
                CoreComponent.getInstance().focusOut();
            }

            @Override
            public void onDestroyed() {
                CoreComponent.getInstance().sessionEnd();
                CoreComponent.getInstance().launchEnd();
            }
        });
    }

    /**
     * Null until init.
     */
    public LogAgentConfig getConfig() {
        return mConfig;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Queues an event; the map is its detail, and CoreComponent's core properties (such as the
     * game info) go into its properties.
     */
    public void track(String event, String tag, Map<String, Object> detail) {
        BaseComponent.getInstance().traceEvent(event, tag, detail,
                new HashMap<>(CoreComponent.getInstance().getCorePropertiesParams()));
    }

    /**
     * Queues a RUM event with the map as its detail, for the share of events set by the sampling
     * rate or setRUMFrequency (a percentage).
     */
    public void traceRum(String event, String tag, Map<String, Object> detail) {
        if (mRandom.nextInt(100) >= mRumFrequency) {
            FunLog.d("[FunLogAgent|traceRum] {0} not sampled", event);
            return;
        }
        BaseComponent.getInstance().traceEvent(event, tag, false, detail, new HashMap<>(), new HashMap<>(), true);
    }

    public void trackCustom(String eventTag, Map<String, Object> params) {
        BaseComponent.getInstance().trackCustom(eventTag, params);
    }

    /**
     * Opens a new session (session_start and the heartbeat).
     */
    public void onGameStart() {
        CoreComponent.getInstance().onGameStart();
    }

    public void setUserInfo(String accountId, long createTsMillis) {
        CoreComponent.getInstance().mUserId = accountId;
        FPCacheManager.getInstance().setUserInfo(accountId, createTsMillis);
    }

    /**
     * Percentage (0-100) of RUM events that are reported.
     */
    public void setRUMFrequency(int rate) {
        FunLog.d("[FunLogAgent|setRUMFrequency] {0}", rate);
        mRumFrequency = rate;
    }

    private static class InstanceImpl {
        private InstanceImpl() {
        }

        static final FunLogAgent mInstance = new FunLogAgent();
    }
}
