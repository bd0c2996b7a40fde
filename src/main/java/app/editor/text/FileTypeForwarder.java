/*
 * On any file type change, schedules a refresh for every editor open in the tracker's project. The
 * event is not narrowed to particular files, so all open editors are included.
 */
package app.editor.text;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileTypes.FileTypeEvent;
import com.intellij.openapi.fileTypes.FileTypeListener;

public final class FileTypeForwarder implements FileTypeListener {
   final EditorTracker tracker;

   FileTypeForwarder(EditorTracker tracker) {
      super();
      this.tracker = tracker;
   }

   public void fileTypesChanged(FileTypeEvent event) {
      FileEditorManager manager = FileEditorManager.getInstance(EditorTracker.getProject(this.tracker));
      // getAllEditors covers the whole project, not just the selected file.
      FileEditor[] editors = manager.getAllEditors();
      EditorTracker.scheduleRefresh(this.tracker, editors);
   }
}
