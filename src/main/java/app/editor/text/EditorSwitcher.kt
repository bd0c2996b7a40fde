/*
 * Links a file to the editor holding its text, under the key the paged viewer reads for files that
 * are not on the local disk.
 */
package app.editor.text

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile

class EditorSwitcher : EditorChangeHandler {
    override fun onEditorChanged(file: VirtualFile, editor: Editor, project: Project) {
        file.putUserData(editorKey, editor)
    }

    companion object {
        @JvmField
        val companion = this

        val editorKey: Key<Editor> get() = PreviewEditor.editorKey
    }
}
