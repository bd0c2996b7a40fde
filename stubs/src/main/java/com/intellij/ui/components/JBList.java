// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.ui.components;

import javax.swing.JList;
import javax.swing.ListModel;

public class JBList<E> extends JList<E> {
    public JBList(ListModel<E> model) {
        super(model);
    }

    public boolean isEmpty() {
        return getModel().getSize() == 0;
    }
}
