// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.ui.components;

import javax.swing.JLayeredPane;

public class JBLayeredPane extends JLayeredPane {
    public JBLayeredPane() {
    }
}
