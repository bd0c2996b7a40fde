// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.messages.Topic;
import com.intellij.openapi.editor.markup.TextAttributes;
import java.awt.Color;
import javax.swing.UIManager;

/** Holds the global colour scheme: the look and feel's text colours and no attributes of its own. */
public class EditorColorsManager {
    /** Application topic: the global scheme changed. */
    public static final Topic<EditorColorsListener> TOPIC = Topic.create("EditorColorsListener", EditorColorsListener.class);

    private final EditorColorsScheme globalScheme = new EditorColorsScheme() {
        @Override
        public Color getDefaultForeground() {
            return UIManager.getColor("TextPane.foreground");
        }

        @Override
        public Color getDefaultBackground() {
            return UIManager.getColor("TextPane.background");
        }

        @Override
        public TextAttributes getAttributes(TextAttributesKey key) {
            return null;
        }
    };

    public static EditorColorsManager getInstance() {
        return ApplicationManager.getApplication().getService(EditorColorsManager.class);
    }

    public EditorColorsScheme getGlobalScheme() {
        return globalScheme;
    }
}
