/*
 * A scroll bar that takes no layout space, whose range model is a SyncedRangeModel built from an
 * EditorHistoryController.
 */
package app.editor.text;

import com.intellij.ui.components.JBScrollBar;

import java.awt.Dimension;

public final class ZeroSizeScrollBar extends JBScrollBar {
    public ZeroSizeScrollBar(EditorHistoryController history) {

        this.setModel(new SyncedRangeModel(history));
        zeroSize();

    }
    private void zeroSize() {

        // Minimum, preferred and maximum sizes are all zero, so layout managers never give it any
        // room.
        Dimension size = new Dimension(0, 0);
        this.setMinimumSize(size);
        this.setPreferredSize(size);
        this.setMaximumSize(size);

    }
}
