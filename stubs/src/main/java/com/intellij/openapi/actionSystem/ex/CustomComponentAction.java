// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.util.Key;
import javax.swing.JComponent;

/** An action that a toolbar shows as its own component; the toolbar stores it in the presentation under COMPONENT_KEY. */
public interface CustomComponentAction {
    Key<JComponent> COMPONENT_KEY = Key.create("customComponent");

    JComponent createCustomComponent(Presentation presentation, String place);
}
