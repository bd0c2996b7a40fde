// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.util.Key;

/** The selected state of a toggle action, kept on its presentation. */
public interface Toggleable {
    Key<Boolean> SELECTED_KEY = Key.create("selected");

    static boolean isSelected(Presentation presentation) {
        return Boolean.TRUE.equals(presentation.getClientProperty(SELECTED_KEY));
    }

    static void setSelected(Presentation presentation, boolean selected) {
        presentation.putClientProperty(SELECTED_KEY, selected);
    }
}
