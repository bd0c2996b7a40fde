// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.codeInsight.hint;

import java.awt.Color;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;

public final class HintUtil {
    private static final Color INFORMATION_COLOR = new Color(0xF7F7DE);

    private HintUtil() {
    }

    /** A label on the pale background of information hints; the text may be HTML. */
    public static JComponent createInformationLabel(String text) {
        JLabel label = new JLabel(text);
        label.setOpaque(true);
        label.setBackground(INFORMATION_COLOR);
        label.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(2, 6, 2, 6)));
        return label;
    }
}
