/*
 * Bound to one editor, it asks the tracker's current fold applier to refresh that editor after
 * every document change, so folds follow each edit.
 */
package app.editor.text;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;

public final class DocumentChangeListener implements DocumentListener {
   final EditorTracker tracker;
   final Editor editor;

   DocumentChangeListener(EditorTracker tracker, Editor editor) {
      super();
      this.tracker = tracker;
      this.editor = editor;
   }

   public void documentChanged(DocumentEvent event) {
      FoldingApplier applier = this.tracker.getFoldApplier();
      applier.refresh(this.editor);
   }
}
