// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.ui;

import java.awt.Point;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/** A hint drawn in the popup layer of the window that holds its parent component. */
public class LightweightHint {
    private final JComponent component;
    private JLayeredPane layer;

    public LightweightHint(JComponent component) {
        this.component = component;
    }

    /** Shows the hint at (x, y) of parent's coordinates; a parent in no window shows nothing. */
    public void show(JComponent parent, int x, int y) {
        hide();
        JRootPane root = SwingUtilities.getRootPane(parent);
        if (root == null) {
            return;
        }
        layer = root.getLayeredPane();
        Point p = SwingUtilities.convertPoint(parent, x, y, layer);
        component.setSize(component.getPreferredSize());
        component.setLocation(p);
        layer.add(component, JLayeredPane.POPUP_LAYER);
        layer.revalidate();
        layer.repaint();
    }

    public void hide() {
        if (layer != null) {
            layer.remove(component);
            layer.repaint();
            layer = null;
        }
    }
}
