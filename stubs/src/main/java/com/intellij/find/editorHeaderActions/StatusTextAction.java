// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.find.editorHeaderActions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ex.CustomComponentAction;
import javax.swing.JComponent;
import javax.swing.JLabel;

/** The status text of a search bar, shown as a label that the update fills; performing it does nothing. */
public class StatusTextAction extends AnAction implements CustomComponentAction {
    public StatusTextAction() {
    }

    @Override
    public JComponent createCustomComponent(Presentation presentation, String place) {
        return new JLabel();
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
    }
}
