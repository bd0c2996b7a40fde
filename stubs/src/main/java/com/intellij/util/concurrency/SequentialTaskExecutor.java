// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.util.concurrency;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class SequentialTaskExecutor {
    private SequentialTaskExecutor() {
    }

    /** Runs its tasks one at a time in submission order, on a daemon thread that ends when idle. */
    public static ExecutorService createSequentialApplicationPoolExecutor(String name) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
