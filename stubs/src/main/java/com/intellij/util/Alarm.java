// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Disposer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import javax.swing.SwingUtilities;

/** Runs requests after a delay, on a pooled thread or the Swing thread; disposing the parent cancels what is pending. */
public class Alarm implements Disposable {
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "Alarm timer");
        t.setDaemon(true);
        return t;
    });

    private final ThreadToUse threadToUse;
    private final List<Future<?>> pending = new ArrayList<>();
    private volatile boolean disposed;

    public enum ThreadToUse { SWING_THREAD, POOLED_THREAD }

    public Alarm(ThreadToUse threadToUse, Disposable parentDisposable) {
        this.threadToUse = threadToUse;
        Disposer.register(parentDisposable, this);
    }

    public synchronized void addRequest(Runnable request, int delayMillis) {
        if (disposed) {
            return;
        }
        pending.removeIf(Future::isDone);
        pending.add(TIMER.schedule(() -> {
            if (disposed) {
                return;
            }
            if (threadToUse == ThreadToUse.SWING_THREAD) {
                SwingUtilities.invokeLater(request);
            } else {
                ApplicationManager.getApplication().executeOnPooledThread(request);
            }
        }, delayMillis, TimeUnit.MILLISECONDS));
    }

    /**
     * Private in this stub, unlike the platform's Alarm, where cancelAllRequests is public and
     * callers may cancel pending requests without disposing the alarm.
     */
    private synchronized void cancelAllRequests() {
        pending.forEach(f -> f.cancel(false));
        pending.clear();
    }

    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        disposed = true;
        cancelAllRequests();
    }
}
