/*
 * On a file event, schedules a tracker refresh only for the editors opened on that file. When the
 * file has no open editors, getEditors returns an empty array.
 */
package app.editor.text;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.vfs.VirtualFile;

public final class FileSelectionForwarder implements FileListener {
   final EditorTracker tracker;

   FileSelectionForwarder(EditorTracker tracker) {
      super();
      this.tracker = tracker;
   }

   @Override
   public void onFileEvent(VirtualFile target) {
      FileEditorManager manager = FileEditorManager.getInstance(EditorTracker.getProject(this.tracker));
      FileEditor[] editors = manager.getEditors(target);
      EditorTracker.scheduleRefresh(this.tracker, editors);
   }
}
