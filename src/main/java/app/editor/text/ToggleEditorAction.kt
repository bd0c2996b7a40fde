/*
 * Sets or clears the force-preview flag of the selected file and reopens it, so the editor
 * providers decide again whether the paged viewer shows it.
 */
package app.editor.text

import com.intellij.ide.ActivityTracker
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.vfs.VirtualFile

class ToggleEditorAction : ToggleAction(), DumbAware {
    override fun isSelected(e: AnActionEvent): Boolean =
        selectedFile(e)?.getUserData(MemoryConfig.getForcePreviewKey()) == true

    override fun setSelected(e: AnActionEvent, state: Boolean) {
        val project = e.project ?: return
        val file = selectedFile(e) ?: return
        file.putUserData(MemoryConfig.getForcePreviewKey(), state)
        val manager = FileEditorManager.getInstance(project)
        manager.closeFile(file)
        manager.openFile(file, true)
    }

    private fun selectedFile(e: AnActionEvent): VirtualFile? =
        e.project?.let { FileEditorManager.getInstance(it).selectedFiles.firstOrNull() }

    companion object {
        @JvmField
        val companion = this

        /** Asks the action system to update the toggle's shown state. */
        fun refreshState() {
            ActivityTracker.getInstance().inc()
        }

        /** The second of the (UTC) day of an epoch-second instant. */
        fun secondOfDay(epochSeconds: Long): Int = Math.floorMod(epochSeconds, 86_400L).toInt()
    }
}
