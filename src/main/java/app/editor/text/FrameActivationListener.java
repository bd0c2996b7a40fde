/*
 * Calls ToggleEditorAction's companion refreshState each time an IDE frame becomes active.
 */
package app.editor.text;

import com.intellij.ide.FrameStateListener;
import com.intellij.openapi.wm.IdeFrame;

public final class FrameActivationListener implements FrameStateListener {
    FrameActivationListener() {
    }

    public void onFrameActivated(IdeFrame frame) {
        ToggleEditorAction.companion.refreshState();
    }
}
