/*
 * Reacts synchronously when a file opens. It refreshes the toggle action's state, then tracks the
 * file's selected editor without immediate highlighting if AnsiDetector accepts it. ANSI files
 * need the strict license check, and undo editors are excluded.
 */
package app.editor.text

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileOpenedSyncListener
import com.intellij.openapi.fileEditor.ex.FileEditorWithProvider
import com.intellij.openapi.vfs.VirtualFile

class FileOpenSyncListener(private val tracker: EditorTracker) : FileOpenedSyncListener {
    override fun fileOpenedSync(manager: FileEditorManager, file: VirtualFile, editors: List<FileEditorWithProvider>) {
        ToggleEditorAction.refreshState()
        // Only the selected editor is considered, not each entry of editors.
        val entry = manager.getSelectedEditor(file)
        if (entry != null && AnsiDetector.isAnsiOutput(file, entry)) {
            if (AnsiDetector.isAnsiFile(file, null) &&
                LicenseStatus.of(LicenseChecker.checkLicense(true)) != LicenseStatus.of(24)) return
            if (UndoEditor.isUndoEditor(entry)) return
            tracker.trackEditor(UndoEditor.toEditor(entry)!!, false)
        }
    }
}
