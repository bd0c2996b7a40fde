// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import java.awt.Component;

public abstract class IdeFocusManager {
    private static final IdeFocusManager INSTANCE = new IdeFocusManager() {
    };

    public static IdeFocusManager getInstance(Project project) {
        return INSTANCE;
    }

    /** Forced focus may switch windows; otherwise focus moves only inside the focused window. */
    public void requestFocus(Component c, boolean forced) {
        if (forced) {
            c.requestFocus();
        } else {
            c.requestFocusInWindow();
        }
    }
}
