// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;
import java.awt.event.InputEvent;

/**
 * Holds only a data context and presentation; this stub drops place, UI kind and input event,
 * which the platform's event keeps.
 */
public class AnActionEvent {
    private final DataContext dataContext;
    private final Presentation presentation;

    public AnActionEvent(DataContext dataContext, Presentation presentation, String place, ActionUiKind uiKind, InputEvent event) {
        this.dataContext = dataContext;
        this.presentation = presentation;
    }

    public static AnActionEvent createEvent(DataContext dataContext, Presentation presentation, String place,
                                            ActionUiKind uiKind, InputEvent event) {
        return new AnActionEvent(dataContext, presentation == null ? new Presentation() : presentation, place, uiKind, event);
    }

    public Presentation getPresentation() {
        return presentation;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(DataKey<T> key) {
        return (T) dataContext.getData(key.getName());
    }

    public Project getProject() {
        return getData(CommonDataKeys.PROJECT);
    }
}
