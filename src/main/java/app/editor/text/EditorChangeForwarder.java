/*
 * An EditorAction that hands its target editor to the tracker's trackEditor, always passing true
 * as the second argument.
 */
package app.editor.text;

import com.intellij.openapi.editor.Editor;

public final class EditorChangeForwarder implements EditorAction {
   final EditorTracker tracker;

   EditorChangeForwarder(EditorTracker tracker) {
      super();
      this.tracker = tracker;
   }

   @Override
   public void perform(Editor target) {
      this.tracker.trackEditor(target, true);
   }
}
