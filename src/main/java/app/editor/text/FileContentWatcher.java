/*
 * Watches document loads and reloads in the tracker's project. On load, the first editor opened on
 * the file is linked to it under keyB and added to the tracked editors, once only. On reload, if
 * AnsiDetector reports ANSI output for the file, folds are reapplied to all of its editors.
 */
package app.editor.text;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManagerListener;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.vfs.VirtualFile;

public final class FileContentWatcher implements FileDocumentManagerListener {
   final EditorTracker tracker;

   FileContentWatcher(EditorTracker tracker) {
      super();
      this.tracker = tracker;
   }

   public void fileContentReloaded(VirtualFile file, Document document) {
      boolean ansiOutput = AnsiDetector.instance.isAnsiOutput(file, (Editor)null);
      if (ansiOutput) {
         FileEditorManager manager = FileEditorManager.getInstance(EditorTracker.getProject(this.tracker));
         FileEditor[] editors = manager.getEditors(file);
         EditorTracker.applyFoldsFor(this.tracker, editors);
      }

   }

   public void fileContentLoaded(VirtualFile file, Document document) {
      FileEditorManager manager = FileEditorManager.getInstance(EditorTracker.getProject(this.tracker));
      FileEditor[] editors = manager.getEditors(file);
      // XOR with true negates the test, so this runs only when at least one editor is open; with
      // none, nothing is tracked.
      if ((editors.length == 0) ^ true) {
         FileEditor editor = editors[0];
         // Skipping editors that already carry the key keeps repeated loads from adding the same
         // editor to the tracked list twice.
         if (editor.getUserData(MemoryConfig.INSTANCE.getKeyB()) == null) {
            editor.putUserData(MemoryConfig.INSTANCE.getKeyB(), file);
            this.tracker.getTrackedEditors().add(editor);
         }
      }

   }
}
