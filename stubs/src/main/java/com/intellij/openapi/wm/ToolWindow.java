// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.wm;

import com.intellij.ui.content.ContentManager;
import javax.swing.JComponent;

/** A tool window: a component holding tabs. */
public interface ToolWindow {
    /** The component the IDE places in its window. */
    JComponent getComponent();

    ContentManager getContentManager();

    /**
     * Makes the component visible (and its window, if it has one), optionally focuses the selected tab, then runs
     * the runnable if there is one.
     */
    void activate(Runnable runnable, boolean autoFocusContents);
}
