// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import com.intellij.ui.content.ContentManager;
import java.awt.Component;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/** The tool windows of one project. A tool window exists once registered. */
public abstract class ToolWindowManager {
    private static final Map<Project, ToolWindowManager> MANAGERS = Collections.synchronizedMap(new WeakHashMap<>());
    private final Map<String, ToolWindow> windows = new LinkedHashMap<>();

    public static ToolWindowManager getInstance(Project project) {
        return MANAGERS.computeIfAbsent(project, p -> new ToolWindowManager() {
        });
    }

    /** The tool window with this id, or null if none is registered. */
    public synchronized ToolWindow getToolWindow(String id) {
        return windows.get(id);
    }

    /** Registers a tool window under this id, or gives back the one already registered. */
    public synchronized ToolWindow registerToolWindow(String id) {
        return windows.computeIfAbsent(id, key -> new ToolWindowImpl());
    }

    private static final class ToolWindowImpl implements ToolWindow {
        private final ContentManager contents = new ContentManager();

        @Override
        public JComponent getComponent() {
            return contents.getComponent();
        }

        @Override
        public ContentManager getContentManager() {
            return contents;
        }

        @Override
        public void activate(Runnable runnable, boolean autoFocusContents) {
            JComponent component = getComponent();
            component.setVisible(true);
            if (component.getParent() != null) {
                component.getParent().revalidate();
            }
            java.awt.Window window = SwingUtilities.getWindowAncestor(component);
            if (window != null) {
                window.setVisible(true);
                window.toFront();
            }
            Component selected = ((JTabbedPane) component).getSelectedComponent();
            if (autoFocusContents && selected != null) {
                selected.requestFocusInWindow();
            }
            if (runnable != null) {
                runnable.run();
            }
        }
    }
}
