// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.ui;

import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractListModel;

/** A list model over a list of items. */
public class CollectionListModel<T> extends AbstractListModel<T> {
    private final List<T> items = new ArrayList<>();

    public CollectionListModel() {
    }

    /** Puts these items in place of all the old ones. */
    public void replaceAll(List<? extends T> elements) {
        int old = items.size();
        items.clear();
        if (old > 0) {
            fireIntervalRemoved(this, 0, old - 1);
        }
        items.addAll(elements);
        if (!items.isEmpty()) {
            fireIntervalAdded(this, 0, items.size() - 1);
        }
    }

    @Override
    public int getSize() {
        return items.size();
    }

    @Override
    public T getElementAt(int index) {
        return items.get(index);
    }
}
