/*
 * Turns a completed list selection into an open request on the controller's editor context for the
 * chosen FindMatch.
 */
package app.editor.text;

import com.intellij.ui.components.JBList;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class ResultSelectionListener implements ListSelectionListener {
    private final JBList list;
    final FindController controller;

    public ResultSelectionListener(FindController controller, JBList list) {
        this.controller = controller;
        this.list = list;
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        // Intermediate events fired while the selection is still being adjusted are skipped, so
        // only one request is made per completed selection.
        if (!event.getValueIsAdjusting()) {
            FindMatch match = (FindMatch) list.getSelectedValue();
            // Null when the selection was cleared, in which case no request is made.
            if (match != null) {
                controller.getKeys().setOpenRequest(match);
            }
        }
    }
}
