package com.milavia.sdk.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.milavia.sdk.base.lifecycle.FunLifecycle;
import com.milavia.sdk.base.log.FunLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the application context and the current activity, and passes the activity lifecycle on to
 * the registered FunLifecycle callbacks.
 */
public class FunSdk {
    private static final Map<Object, FunLifecycle.LifecycleCallback> CALLBACKS = new LinkedHashMap<>();

    private static Application sApplication;
    private static volatile Activity sActivity;
    private static int sStartedCount;
    private static BiInterface sBiInterface;

    /**
     * Receives BI events reported from the base layer; params is a JSON object string.
     */
    public interface BiInterface {
        void onEvent(String event, String params);
    }

    /**
     * Attaching the same application again does nothing, so its activity callbacks are registered
     * once.
     */
    public static void attach(Application application) {
        if (sApplication == application) {
            return;
        }
        sApplication = application;
        FunLog.d("[FunSdk|attach] {0}", application.getPackageName());
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                sActivity = activity;
                for (FunLifecycle.LifecycleCallback callback : callbacks()) {
                    callback.onCreated(savedInstanceState);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                sStartedCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                sActivity = activity;
                for (FunLifecycle.LifecycleCallback callback : callbacks()) {
                    callback.onResumed();
                }
            }

            // Pause and destroy count only for the current activity: an activity that was left
            // (for example a finished sign-in screen) is destroyed after the game resumed.
            @Override
            public void onActivityPaused(Activity activity) {
                if (activity == sActivity) {
                    for (FunLifecycle.LifecycleCallback callback : callbacks()) {
                        callback.onPaused();
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                sStartedCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity == sActivity) {
                    for (FunLifecycle.LifecycleCallback callback : callbacks()) {
                        callback.onDestroyed();
                    }
                    sActivity = null;
                }
            }
        });
    }

    public static void init(Activity activity) {
        attach(activity.getApplication());
        sActivity = activity;
    }

    /**
     * Null before an activity is known and after the current one is destroyed.
     */
    public static Activity getActivity() {
        return sActivity;
    }

    public static Context getAppContext() {
        return sApplication;
    }

    /**
     * True while at least one activity of the app is started.
     */
    public static boolean isAppInForeground() {
        return sStartedCount > 0;
    }

    /**
     * Replaces any callback registered under the same owner. A callback registered while an
     * activity is current gets onCreated (with no saved state) right away: callbacks are often
     * created after the activity, and its launch intent may still carry a cold-start payload.
     */
    public static void registerLifecycleCallback(Object owner, FunLifecycle.LifecycleCallback callback) {
        synchronized (CALLBACKS) {
            CALLBACKS.put(owner, callback);
        }
        if (sActivity != null) {
            callback.onCreated(null);
        }
    }

    public static void unregisterLifecycleCallback(Object owner) {
        synchronized (CALLBACKS) {
            CALLBACKS.remove(owner);
        }
    }

    /**
     * Called by whoever forwards the host activity's onNewIntent.
     */
    public static void onNewIntent(Intent intent) {
        for (FunLifecycle.LifecycleCallback callback : callbacks()) {
            callback.onNewIntent(intent);
        }
    }

    /**
     * Called by whoever forwards the host activity's onActivityResult.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (FunLifecycle.LifecycleCallback callback : callbacks()) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void setBiInterface(BiInterface biInterface) {
        sBiInterface = biInterface;
    }

    /**
     * A copy, so a callback may unregister itself while events are dispatched.
     */
    private static List<FunLifecycle.LifecycleCallback> callbacks() {
        synchronized (CALLBACKS) {
            return new ArrayList<>(CALLBACKS.values());
        }
    }
}
