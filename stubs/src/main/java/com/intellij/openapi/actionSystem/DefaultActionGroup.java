// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.actionSystem;

public class DefaultActionGroup extends ActionGroup {
    private final AnAction[] actions;

    public DefaultActionGroup(AnAction... actions) {
        this.actions = actions.clone();
    }

    @Override
    public AnAction[] getChildren(AnActionEvent e) {
        return actions.clone();
    }
}
