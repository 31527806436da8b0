/*
 * Runs work on a shared background pool or on the Android main thread. One private instance holds
 * the executor and a lazily created main-looper Handler, and the static methods forward to it.
 */
package com.milavia.sdk.base.utils.thread;

import android.os.Handler;
import android.os.Looper;

import com.milavia.sdk.base.log.FunLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadUtil {
    private static final ThreadUtil INSTANCE = new ThreadUtil();
    private final AtomicInteger mThreadNumber = new AtomicInteger(0);

    private Handler mHandler;

    /**
     * With zero core threads and a SynchronousQueue, each task goes to an idle thread or to a new
     * one, so tasks never wait in a queue. Threads that stay idle for 30 seconds end.
     */
    private final ExecutorService mExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            30L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(),
            r -> {
                // Numbers come from an atomic counter, so thread names stay unique across
                // concurrent creations.
                String threadName = "Fun-Thread-" + mThreadNumber.getAndIncrement();
                FunLog.d("[ThreadUtil|newThread] name: {0}", threadName);
                return new Thread(r, threadName);
            }
    );

    private ThreadUtil() {
    }

    /**
     * Creates the Handler on first use, with double-checked locking on the class.
     */
    private Handler mainHandler() {
        if (mHandler == null) {
            synchronized (ThreadUtil.class) {
                if (mHandler == null) {
                    mHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mHandler;
    }

    public static ExecutorService executor() {
        return INSTANCE.mExecutor;
    }

    public static void exec(Runnable runnable) {
        INSTANCE.mExecutor.execute(runnable);
    }

    public static void runOnUI(Runnable runnable) {
        if (isUIThread()) {
            runnable.run();
        } else {
            INSTANCE.mainHandler().post(runnable);
        }
    }

    /**
     * Unlike the one-argument form, this always posts, even when called on the main thread.
     */
    public static void runOnUI(Runnable runnable, long delayMs) {
        INSTANCE.mainHandler().postDelayed(runnable, delayMs);
    }

    public static boolean isUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
