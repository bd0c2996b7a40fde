// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.actionSystem;

/** Actions shown together; performing the group itself does nothing. */
public abstract class ActionGroup extends AnAction {
    public abstract AnAction[] getChildren(AnActionEvent e);

    @Override
    public void actionPerformed(AnActionEvent e) {
    }
}
