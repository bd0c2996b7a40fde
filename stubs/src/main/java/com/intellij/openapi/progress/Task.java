// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

public abstract class Task {
    private final Project project;

    protected Task(Project project, String title) {
        this.project = project;
    }

    public abstract void run(ProgressIndicator indicator);

    public final Project getProject() {
        return project;
    }

    /** A task run on a pooled thread. */
    public abstract static class Backgroundable extends Task {
        public Backgroundable(Project project, String title, boolean canBeCancelled) {
            super(project, title);
        }
    }
}
