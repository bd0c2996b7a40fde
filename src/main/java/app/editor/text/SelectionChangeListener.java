/*
 * Relays selection changes to an EditorHistoryController by passing the controller and the
 * SelectionEvent to its static forwardSelectionChange hook. The listener holds no other state.
 */
package app.editor.text;

import com.intellij.openapi.editor.event.SelectionEvent;
import com.intellij.openapi.editor.event.SelectionListener;

public final class SelectionChangeListener implements SelectionListener {
    final EditorHistoryController controller;

    SelectionChangeListener(EditorHistoryController controller) {
        this.controller = controller;
    }

    @Override
    public void selectionChanged(SelectionEvent e) {

        EditorHistoryController.forwardSelectionChange(this.controller, e);

    }
}
