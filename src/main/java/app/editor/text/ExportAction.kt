/*
 * Opens the export dialog for the file of the selected editor.
 */
package app.editor.text

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.DumbAware

class ExportAction : AnAction(), DumbAware {
    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        // The file comes from the project's selected editor, not from the editor the event came
        // from. With no project, no selected editor, or an editor without a file, nothing opens.
        val file = FileEditorManager.getInstance(project).selectedEditor?.file ?: return
        ExportDialog(file, ProjectPathStore(project), project).show()
    }
}
