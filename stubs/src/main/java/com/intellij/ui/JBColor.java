// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.ui;

import java.awt.Color;

/** A colour of the platform's palette. */
public class JBColor extends Color {
    public static final JBColor RED = new JBColor(Color.RED);

    private JBColor(Color color) {
        super(color.getRGB(), true);
    }
}
