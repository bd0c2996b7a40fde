// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.ui;

import com.intellij.openapi.project.Project;

/** Notification panels above editors. The stand-in has no notification providers, so an update has nothing to refresh. */
public abstract class EditorNotifications {
    private static final EditorNotifications INSTANCE = new EditorNotifications() {
    };

    public static EditorNotifications getInstance(Project project) {
        return INSTANCE;
    }

    public void updateAllNotifications() {
    }
}
