// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.DumbAware;

public abstract class AnAction {
    private final Presentation templatePresentation = new Presentation();
    private boolean injectedContext;

    public AnAction() {
    }

    public AnAction(String text) {
        templatePresentation.setText(() -> text);
    }

    public abstract void actionPerformed(AnActionEvent e);

    /** Sets the event's presentation; does nothing by default. */
    public void update(AnActionEvent e) {
    }

    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.BGT;
    }

    public final Presentation getTemplatePresentation() {
        return templatePresentation;
    }

    public void setInjectedContext(boolean worksInInjected) {
        injectedContext = worksInInjected;
    }

    public boolean isInInjectedContext() {
        return injectedContext;
    }

    public boolean isDumbAware() {
        return this instanceof DumbAware;
    }

    /** Takes over the other action's text, description and icon (shortcuts belong to the action id, see ActionManager). */
    public final void copyFrom(AnAction sourceAction) {
        templatePresentation.copyFrom(sourceAction.templatePresentation);
    }
}
