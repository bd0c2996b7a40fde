// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.actionSystem;

import javax.swing.JComponent;

/** A row or column of buttons for the actions of a group. */
public interface ActionToolbar {
    JComponent getComponent();

    /** The component whose data the actions see. */
    void setTargetComponent(JComponent component);

    /** Updates every action and shows the result. */
    void updateActionsImmediately();
}
