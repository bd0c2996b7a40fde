// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.util;

import java.awt.Component;
import java.awt.Graphics;
import javax.swing.Icon;

/** Icons are blank placeholders of 16x16. */
public final class IconLoader {
    private IconLoader() {
    }

    public static Icon getIcon(String path, Class<?> aClass) {
        return new Icon() {
            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
            }

            @Override
            public int getIconWidth() {
                return 16;
            }

            @Override
            public int getIconHeight() {
                return 16;
            }
        };
    }
}
