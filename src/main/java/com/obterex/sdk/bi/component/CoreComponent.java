/*
 * Drives the launch and session lifecycle. launch and onGameStart create UUID-based ids, report
 * launch_start and session_start, and cache the ids through FunSPUtil; launchEnd and sessionEnd
 * report the matching end events and then clear those caches. The public id fields are state
 * shared with BaseComponent, which copies them into every event header, so they must be set
 * before, and cleared only after, the events that should carry them. launch first resends any end
 * events cached by an earlier run, before it overwrites the cached launch id.
 */
package com.obterex.sdk.bi.component;

import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunStrUtil;
import com.obterex.sdk.bi.FunLogAgent;
import com.obterex.sdk.bi.util.FunSPUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks launch and session lifecycle events. Session and launch ids and end timestamps are stored
 * through FunSPUtil until their end is reported, so the next launch can report a session_end and
 * launch_end that the previous process never sent.
 */
public class CoreComponent {

    /**
     * Cached session length in milliseconds, written by sessionEnd and read back by sessionFix.
     */
    public static final String SP_SESSION_END_CACHE_LENGTH_TS = "SP_SESSION_END_CACHE_LENGTH_TS";
    public static final String SP_SESSION_END_CACHE = "SP_SESSION_END_CACHE";
    public static final String SP_SESSION_END_CACHE_TS = "SP_SESSION_END_CACHE_TS";
    public static final String SP_LAUNCH_END_CACHE = "SP_LAUNCH_END_CACHE";
    public static final String SP_LAUNCH_END_CACHE_TS = "SP_LAUNCH_END_CACHE_TS";
    /**
     * Reads as -1 until first_open has been reported, then holds 1.
     */
    private static final String SP_FIRST_OPEN = "SP_FIRST_OPEN";

    /**
     * Null while no session is active; BaseComponent sends it as "" in that case.
     */
    public String mSessionId;
    public String mUserId;
    /**
     * Null before the first launch and "" after launchEnd; launch only proceeds while it is null
     * or empty.
     */
    public String mLaunchId;

    private long launchStartTs; // launch 开始时间
    private long sessionStartTs = 0; // session 开始时间

    private final Map<String, Object> mCorePropertiesParams = new ConcurrentHashMap<>();

    public static CoreComponent getInstance() {
        return CoreComponent.InstanceImpl.mInstance;
    }

    public Map<String, Object> getCorePropertiesParams() {
        return mCorePropertiesParams;
    }

    /**
     * 游戏启动时调用
     */
	public void launch() {
		// A second launch without launchEnd in between is rejected, so the launch id and
		// first_open are not created again.
		if (!TextUtils.isEmpty(mLaunchId)) {
			FunLog.e("[FPLogAgent launch] fail: app already launch");
			return;
		}
		// Both fixes must run before the new launch id is stored below. sessionFix attaches the
		// cached previous launch id and launchFix resends it, and once that cache is overwritten
		// the old id is gone. launchFix does not clear its own cache because the next store
		// replaces it.
		sessionFix();
		launchFix();
		mLaunchId = createLaunchId();
		FunSPUtil.putStr(FunLogAgent.getInstance().getContext(), SP_LAUNCH_END_CACHE, mLaunchId);
		BaseComponent.getInstance().traceEvent("launch_start", "core", null, null);
		int open_times = FunSPUtil.getInt(FunLogAgent.getInstance().getContext(), SP_FIRST_OPEN, -1);
		if (open_times == -1) {
			BaseComponent.getInstance().traceEvent("first_open", "core", null, null);
			FunSPUtil.putInt(FunLogAgent.getInstance().getContext(), SP_FIRST_OPEN, 1);
		}
	}

	private void launchFix() {
		String launchEndCache = FunSPUtil.getStr(FunLogAgent.getInstance().getContext(), SP_LAUNCH_END_CACHE, "");
		long launchEndCacheTs = FunSPUtil.getLong(FunLogAgent.getInstance().getContext(), SP_LAUNCH_END_CACHE_TS, 0);
		FunLog.d("launchFix tracking launchEndCache:" + launchEndCache);
		FunLog.d("launchFix fix launchEndCacheTS:" + launchEndCacheTs);
		if (!launchEndCache.isEmpty()) {
			// No stored end time is treated as the previous launch having no recorded end, so the
			// current time is sent as its event_ts.
			if (launchEndCacheTs == 0) {
				launchEndCacheTs = System.currentTimeMillis();
			}
			FunLog.d("[tracking | 触发补发机制，重新发送launch_end]");
			Map<String, Object> eventParams = new HashMap<>();
			eventParams.put("event_ts", launchEndCacheTs);
			eventParams.put("launch_id", launchEndCache);
			// These params replace event_ts and launch_id in the header, because mLaunchId has not
			// been created yet at this point.
			BaseComponent.getInstance().traceEvent("launch_end", "core", true, null, null, eventParams);
		}
	}

	private void sessionFix() {
		String sessionEndCache = FunSPUtil.getStr(FunLogAgent.getInstance().getContext(), SP_SESSION_END_CACHE, "");
		String launchEndCache = FunSPUtil.getStr(FunLogAgent.getInstance().getContext(), SP_LAUNCH_END_CACHE, "");
		FunLog.d("sessionFix tracking launchEndCache:" + sessionEndCache);
		FunLog.d("sessionFix fix launchEndCacheTS:" + launchEndCache);
		if (!sessionEndCache.isEmpty()) {
			ConcurrentHashMap<String, Object> detail = new ConcurrentHashMap<>();
			Map<String, Object> eventParams = new HashMap<>();
			long ts = FunSPUtil.getLong(FunLogAgent.getInstance().getContext(), SP_SESSION_END_CACHE_TS, 0);
			long length = FunSPUtil.getLong(FunLogAgent.getInstance().getContext(), SP_SESSION_END_CACHE_LENGTH_TS, 0);
			FunLog.d("sessionFix tracking sessionEndCacheTs:" + ts);
			FunLog.d("sessionFix fix sessionEndCacheLengthTs:" + length);
			// A missing timestamp falls back to the current time, while a missing length is sent
			// as 0.
			if (ts == 0) {
				ts = System.currentTimeMillis();
			}
			FunLog.d("[tracking | 触发补发机制，重新发送session_end]");
			eventParams.put("event_ts", ts);
			eventParams.put("session_id", sessionEndCache);
			eventParams.put("launch_id", launchEndCache);

			BaseComponent.getInstance().mapPut(detail, "session_length", length);
			BaseComponent.getInstance().traceEvent("session_end", "core", true, detail, null, eventParams);
			// Sent once: a launch without a new session must not resend it again.
			FunSPUtil.putStr(FunLogAgent.getInstance().getContext(), SP_SESSION_END_CACHE, "");
		}
	}

    /**
     * 游戏进入时调用
     */
	public void onGameStart() {
		// Each call creates a new id and overwrites the cached one; the previous session is not
		// reported as ended here.
		mSessionId = createSessionId();
		FunSPUtil.putStr(FunLogAgent.getInstance().getContext(), SP_SESSION_END_CACHE, mSessionId);
		BaseComponent.getInstance().traceEvent("session_start", "core", null, null);
		HeartBeatInternal.getInstance().start(true);
	}

    /**
     * 游戏退出时调用
     */
	public void sessionEnd() {
		if (mSessionId == null) {
			return;
		}
		FunLog.d("sessionEnd start");
		// Stored before reporting; the id cache is cleared after it, so sessionFix only resends a
		// session that never reached this point.
		FunSPUtil.putLong(FunLogAgent.getInstance().getContext(), SP_SESSION_END_CACHE_TS, System.currentTimeMillis());
		FunSPUtil.putLong(FunLogAgent.getInstance().getContext(), SP_SESSION_END_CACHE_LENGTH_TS,
				(System.currentTimeMillis() - sessionStartTs));

		ConcurrentHashMap<String, Object> detail = new ConcurrentHashMap<>();

		Map<String, Object> eventParams = new HashMap<>();
		eventParams.put("event_ts", System.currentTimeMillis());
		// Example: a session started at 1000 ms and ending at 61000 ms gives session_length 60000.
		// This value and the cached one come from separate clock reads, so they can differ by a
		// few milliseconds.
		BaseComponent.getInstance().mapPut(detail, "session_length", (System.currentTimeMillis() - sessionStartTs));
		BaseComponent.getInstance().traceEvent("session_end", "core", true, detail, null, eventParams);
		FunSPUtil.putStr(FunLogAgent.getInstance().getContext(), SP_SESSION_END_CACHE, "");
		// The field is cleared only after the report, because the event header takes its
		// session_id from this field.
		mSessionId = null;
	}

	public void launchEnd() {
		if (mLaunchId == null || mLaunchId.isEmpty()) {
			return;
		}
		// If the process stops before the launch cache is cleared below, launchFix resends
		// launch_end with this time instead of the next launch's start time.
		FunSPUtil.putLong(FunLogAgent.getInstance().getContext(), SP_LAUNCH_END_CACHE_TS, System.currentTimeMillis());
		Map<String, Object> eventParams = new HashMap<>();
		eventParams.put("event_ts", System.currentTimeMillis());
		BaseComponent.getInstance().traceEvent("launch_end", "core", true, null, null, eventParams);
		FunSPUtil.putStr(FunLogAgent.getInstance().getContext(), SP_LAUNCH_END_CACHE, "");
		// Set to an empty string rather than null so launch can start again; both launch and
		// launchEnd treat "" as no active launch.
		mLaunchId = "";
	}

    /**
     ** APP获取焦点
     */
    public void focusIn() {
        BaseComponent.getInstance().traceEvent("focus_in", "core", null, null);
    }

    /**
     * APP失去焦点
     */
    public void focusOut() {
        BaseComponent.getInstance().traceEvent("focus_out", "core", null, null);
    }

    /**
     * Reports session_end without the immediate flag and leaves the cached session id in place, so
     * sessionFix on the next launch would still resend it.
     */
    private void onGameStop() {
        if (mSessionId == null) {
            return;
        }
        ConcurrentHashMap<String, Object> detail = new ConcurrentHashMap<>();
        BaseComponent.getInstance().mapPut(detail, "session_length", (System.currentTimeMillis() - sessionStartTs));
        BaseComponent.getInstance().traceEvent("session_end", "core", detail, null);
        mSessionId = null;
    }

    public void  antiAddictionKickOff() {
        BaseComponent.getInstance().traceEvent("anti_addiction_kick_off", "core", null, null);
    }

    public void userCertification(int certificateStatus) {
        ConcurrentHashMap<String, Object> detail = new ConcurrentHashMap<>();
        BaseComponent.getInstance().mapPut(detail, "certificate_status", certificateStatus);
        BaseComponent.getInstance().traceEvent("user_certification", "core", detail, null);
    }

    private String createLaunchId() {

        // Side effect: records the launch start time alongside the new "launch_"-prefixed id.
        launchStartTs = System.currentTimeMillis();
        return FunStrUtil.format("launch_{0}", UUID.randomUUID().toString());
    }

    private String createSessionId() {

        // Side effect: starts the session clock that sessionEnd uses for session_length.
        sessionStartTs = System.currentTimeMillis();
        return FunStrUtil.format("session_{0}", UUID.randomUUID().toString());
    }

    private static class InstanceImpl {
        private InstanceImpl() {
        }

        static final CoreComponent mInstance = new CoreComponent();
    }

}
