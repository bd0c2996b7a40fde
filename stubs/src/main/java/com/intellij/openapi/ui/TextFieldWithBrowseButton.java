// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** A text field with a browse button beside it; the button runs the given listener. */
public class TextFieldWithBrowseButton extends JPanel {
    public TextFieldWithBrowseButton(JTextField field, ActionListener browseActionListener, Disposable parent) {
        super(new BorderLayout(2, 0));
        JButton browse = new JButton("...");
        browse.addActionListener(browseActionListener);
        add(field, BorderLayout.CENTER);
        add(browse, BorderLayout.EAST);
    }
}
