// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.util.ui;

import java.awt.Insets;

/** Insets in pixels; the stand-in does not scale the user interface. */
public final class JBUI {
    private JBUI() {
    }

    public static Insets insets(int topBottom, int leftRight) {
        return new Insets(topBottom, leftRight, topBottom, leftRight);
    }

    public static Insets insets(int all) {
        return new Insets(all, all, all, all);
    }

    public static Insets insetsRight(int right) {
        return new Insets(0, 0, 0, right);
    }

    public static Insets emptyInsets() {
        return new Insets(0, 0, 0, 0);
    }
}
