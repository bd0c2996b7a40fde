// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.ui.components;

import javax.swing.JScrollBar;

/** A vertical scroll bar. */
public class JBScrollBar extends JScrollBar {
    public JBScrollBar() {
    }
}
