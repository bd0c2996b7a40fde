// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.usageView;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import javax.swing.JComponent;

/**
 * The tabs of a project's "Find" tool window, which it registers. A reusable tab that is not asked to open anew
 * takes the place of the last reusable tab, whose disposer then runs. Tabs cannot be pinned, so isLockable has no
 * effect.
 */
public abstract class UsageViewContentManager {
    private static final Map<Project, UsageViewContentManager> MANAGERS =
            Collections.synchronizedMap(new WeakHashMap<>());
    private final ContentManager contents;
    private Content reusable;

    private UsageViewContentManager(Project project) {
        contents = ToolWindowManager.getInstance(project).registerToolWindow("Find").getContentManager();
    }

    public static UsageViewContentManager getInstance(Project project) {
        return MANAGERS.computeIfAbsent(project, p -> new UsageViewContentManager(p) {
        });
    }

    public Content addContent(String contentName, boolean reusable, JComponent component, boolean toOpenInNewTab,
                              boolean isLockable) {
        Content content = contents.addContent(contentName, component);
        if (reusable) {
            if (this.reusable != null && !toOpenInNewTab) {
                contents.removeContent(this.reusable);
            }
            this.reusable = content;
        }
        return content;
    }
}
