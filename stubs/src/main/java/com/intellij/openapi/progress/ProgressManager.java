// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;

/** Runs tasks: a Backgroundable on a pooled thread, any other at once. Progress is not shown. */
public class ProgressManager {
    private static final ProgressManager INSTANCE = new ProgressManager();
    private static final Logger LOG = Logger.getInstance(ProgressManager.class);

    public static ProgressManager getInstance() {
        return INSTANCE;
    }

    public void run(Task task) {
        ProgressIndicator indicator = indeterminate -> {
        };
        if (task instanceof Task.Backgroundable) {
            ApplicationManager.getApplication().executeOnPooledThread(() -> {
                try {
                    task.run(indicator);
                } catch (RuntimeException | Error e) {
                    LOG.warn(e);
                }
            });
        } else {
            task.run(indicator);
        }
    }
}
