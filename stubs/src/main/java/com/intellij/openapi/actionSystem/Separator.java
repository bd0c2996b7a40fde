// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.actionSystem;

/** A divider between actions in a toolbar; it does nothing itself. */
public class Separator extends AnAction {
    @Override
    public void actionPerformed(AnActionEvent e) {
    }
}
