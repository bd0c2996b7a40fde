/*
 * Background task that copies the ExportDialog's source file to a target file on disk, then opens
 * the copy in an editor. run executes off the event dispatch thread with an indeterminate progress
 * bar, and the user cannot cancel it. Every dialog and editor call goes back to that thread
 * through invokeLater. A failure while copying shows an error dialog and skips the opening step. A
 * failure while opening shows a different error that includes the target path.
 */
package app.editor.text;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class CopyFileTask extends Task.Backgroundable {
   final File target;
   final ExportDialog dialog;

   CopyFileTask(ExportDialog dialog, File target, Project project, String title) {
      super(project, title, false);
      this.dialog = dialog;
      this.target = target;
   }

   public void run(ProgressIndicator indicator) {
      indicator.setIndeterminate(true);

      try {
         // When a file is stored as user data under MemoryConfig's source key, it takes the place
         // of the dialog's file.
         VirtualFile substitute = (VirtualFile)this.dialog.getSourceFile().getUserData(MemoryConfig.INSTANCE.getSourceFileKey());
         VirtualFile sourceFile = substitute != null ? substitute : this.dialog.getSourceFile();
         // When the chosen file has length 0, the bytes come from the dialog's own source file
         // instead, so an empty substitute falls back to the original.
         // The target is opened with append false, so an existing file there is overwritten. Both
         // streams are closed once the copy ends or fails.
         try (InputStream inputStream = sourceFile.getLength() > 0L ? sourceFile.getInputStream() : this.dialog.getSourceFile().getInputStream();
              OutputStream outputStream = new FileOutputStream(this.target, false)) {
            FileUtil.copy(inputStream, outputStream);
         }
      } catch (Throwable error) {
         ApplicationManager.getApplication().invokeLater(() -> {
            showCopyError(this, error);
         });
         return;
      }

      Application application = ApplicationManager.getApplication();
      File target = this.target;
      application.invokeLater(() -> {
         openCopiedFile(target, this);
      });
   }

   private static final void showCopyError(CopyFileTask task, Throwable error) {
      // The message joins a decoded prefix, the exception's simple class name, a decoded separator
      // and the exception message. For example, an IOException with message "denied" puts
      // IOException, then the separator, then denied.
      Messages.showErrorDialog(task.getProject(), ColorStyle.codec.decodeString(ExportDialog.Companion.getErrorPrefixCodes()) + error.getClass().getSimpleName() + ColorStyle.codec.decodeString(ExportDialog.Companion.getMessageSeparatorCodes()) + error.getMessage(), ColorStyle.codec.decodeString(ExportDialog.Companion.getTitleCodes()));
   }

   private static final void openCopiedFile(File target, CopyFileTask task) {
      try {
         // Passing true for refresh makes the virtual file system check the disk, so the file just
         // written can be found.
         VirtualFile file = VfsUtil.findFileByIoFile(target, true);
         if (file == null) {
            Messages.showErrorDialog(task.getProject(), ColorStyle.codec.decodeString(ExportDialog.Companion.getPathPrefixCodes()) + target.getPath() + ColorStyle.codec.decodeString(ExportDialog.Companion.getPathSuffixCodes()), ColorStyle.codec.decodeString(ExportDialog.Companion.getTitleCodes()));
            return;
         }
         FileEditorManager manager = FileEditorManager.getInstance(task.getProject());
         // The call focuses the editor and lets the manager look for an editor that already shows
         // this file.
         manager.openFile(file, true, true);
      } catch (Throwable error) {
         Messages.showErrorDialog(task.getProject(), ColorStyle.codec.decodeString(ExportDialog.Companion.getPathPrefixCodes()) + target.getPath() + ColorStyle.codec.decodeString(ExportDialog.Companion.getPathSuffixCodes()) + ColorStyle.codec.decodeString(ExportDialog.Companion.getCausePrefixCodes()) + error.getClass().getSimpleName() + ColorStyle.codec.decodeString(ExportDialog.Companion.getMessageSeparatorCodes()) + error.getMessage(), ColorStyle.codec.decodeString(ExportDialog.Companion.getTitleCodes()));
      }
   }
}
