// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.ToggleAction;

/** A toggle action shown as a check box. */
public abstract class CheckboxAction extends ToggleAction {
    protected CheckboxAction(String text) {
        super(text);
    }
}
