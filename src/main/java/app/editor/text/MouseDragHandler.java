/*
 * Tells an EditorScrollBar to apply its scroll position when the mouse is dragged or released,
 * passing the scroll bar's request id and no fraction.
 */
package app.editor.text;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class MouseDragHandler extends MouseAdapter {
    final EditorScrollBar owner;
    @Override
    public void mouseReleased(MouseEvent e) {

        long requestId = EditorScrollBar.getRequestId(owner);
        // On release the request id goes up by one first, so the apply call runs under a new id; a
        // drag reuses the current id unchanged.
        EditorScrollBar.setRequestId(owner, requestId + 1L);
        owner.applyScrollPosition(EditorScrollBar.getRequestId(owner), -1.0);

    }
    @Override
    public void mouseDragged(MouseEvent e) {

        owner.applyScrollPosition(EditorScrollBar.getRequestId(owner), -1.0);

    }
    MouseDragHandler(EditorScrollBar owner) {

        this.owner = owner;
    }
}
