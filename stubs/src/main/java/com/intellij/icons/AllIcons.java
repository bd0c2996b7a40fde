// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.icons;

import java.awt.image.BufferedImage;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/** Icons of the platform; here blank placeholders of the usual 16x16 size. */
public final class AllIcons {
    private AllIcons() {
    }

    private static Icon blank() {
        return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }

    public static final class Actions {
        private Actions() {
        }

        public static final Icon Suspend = blank();
        public static final Icon FindAndShowNextMatches = blank();
        public static final Icon FindAndShowPrevMatches = blank();
    }
}
