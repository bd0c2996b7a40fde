// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.find.impl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

public final class RegExHelpPopup {
    private RegExHelpPopup() {
    }

    /** A link labelled with title; a click shows sampleText in a popup under the owner (or under the link). */
    public static JComponent createRegExLink(String title, Component owner, String sampleText) {
        JLabel link = new JLabel(title);
        link.setForeground(new Color(0x2470B3));
        link.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        link.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Component anchor = owner != null ? owner : link;
                JPopupMenu popup = new JPopupMenu();
                popup.add(new JLabel(sampleText));
                popup.show(anchor, 0, anchor.getHeight());
            }
        });
        return link;
    }
}
