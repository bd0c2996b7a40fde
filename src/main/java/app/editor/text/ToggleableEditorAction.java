/*
 * Editor action handler whose state on a PreviewEditor is fixed by isDefaultEnabled: when enabled the
 * wrapped handler runs, otherwise the action is disabled and does nothing.
 */
package app.editor.text;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;

public abstract class ToggleableEditorAction extends BulkAwareEditorActionHandler {
   public ToggleableEditorAction(EditorActionHandler nextHandler) {
      super(nextHandler);
   }

   public boolean isDefaultEnabled() {
      return true;
   }

   @Override
   public boolean isEnabledOn(PreviewEditor previewEditor, Editor editor, Caret caret, DataContext dataContext) {
      return isDefaultEnabled();
   }

   @Override
   public void executeOn(PreviewEditor previewEditor, Editor editor, Caret caret, DataContext dataContext) {
      if (isDefaultEnabled() && getNextHandler() != null) {
         getNextHandler().execute(editor, caret, dataContext);
      }
   }
}
