/*
 * A Swing listener that sends inserts, removals and attribute changes alike to onChanged, so every
 * kind of edit to the watched document has the same effect on the ExportDialog given at
 * construction.
 */
package app.editor.text;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class ExportPathListener implements DocumentListener {
   final ExportDialog dialog;

   ExportPathListener(ExportDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void insertUpdate(DocumentEvent e) {
      this.onChanged();
   }

   @Override
   public void removeUpdate(DocumentEvent e) {
      this.onChanged();
   }

   @Override
   public void changedUpdate(DocumentEvent e) {
      this.onChanged();
   }

   // Clears the dialog's error text on any edit.
   public final void onChanged() {
      this.dialog.setErrorText("");
   }
}
