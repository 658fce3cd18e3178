package com.qq.ads.constant;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs delayed work, such as ad reloads and banner retries, on one background thread.
 */
public class WorkExecutor {

    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "qq-sdk-work");
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(Runnable runnable, long delay, TimeUnit unit) {
        EXECUTOR.schedule(runnable, delay, unit);
    }
}
