/*
 * Opens a usage-view tab for a file. It builds a HistoryPanel over a fresh FileEditorOpener and
 * places the panel's root component in a content tab. It then activates the Find tool window and
 * aborts the panel's task when the tab is disposed.
 */
package app.editor.text

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.usageView.UsageViewContentManager

internal class UsageTabFactory : EditorProvider {
    override fun createEditor(
        project: Project,
        file: VirtualFile,
        name: String
    ): HistoryPanel {
        val model = FileEditorOpener()
        val history = HistoryPanel(file, project, model)
        val manager = UsageViewContentManager.getInstance(project)
        val content = manager.addContent(name, true, history.rootComponent, false, true)
        // The panel keeps a reference to its own tab, set before the tool window is shown.
        history.content = content
        // The non-null assertion throws if no tool window with id Find exists, by which point the
        // tab has already been added.
        ToolWindowManager.getInstance(project).getToolWindow("Find")!!
            .activate(null, true)
        content.setDisposer { disposeTab(history) }
        return history
    }

    private fun disposeTab(history: HistoryPanel) {
        // Disposing the tab stops any running task of the panel, so it does not keep working
        // without a view.
        history.abortTask()
    }
}
