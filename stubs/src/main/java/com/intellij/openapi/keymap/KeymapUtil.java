// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.keymap;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import javax.swing.KeyStroke;

public final class KeymapUtil {
    private KeymapUtil() {
    }

    /** The action's first key stroke as text such as "Shift+F3", or "" when it has none. */
    public static String getFirstKeyboardShortcutText(AnAction action) {
        ActionManager manager = ActionManager.getInstance();
        String id = manager.getId(action);
        KeyStroke keyStroke = id == null ? null : manager.getShortcut(id);
        if (keyStroke == null) {
            return "";
        }
        String modifiers = InputEvent.getModifiersExText(keyStroke.getModifiers());
        String key = KeyEvent.getKeyText(keyStroke.getKeyCode());
        return modifiers.isEmpty() ? key : modifiers + "+" + key;
    }
}
