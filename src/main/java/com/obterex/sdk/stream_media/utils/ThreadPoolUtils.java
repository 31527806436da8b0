package com.obterex.sdk.stream_media.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A small thread pool for the player's background work (preloading). Tasks beyond the core threads
 * wait in an unbounded queue; idle threads end after 30 s.
 */
public class ThreadPoolUtils {

    private final ThreadPoolExecutor executor;

    public ThreadPoolUtils(int corePoolSize, int maxPoolSize) {
        executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
