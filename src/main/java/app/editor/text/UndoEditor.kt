/*
 * Resolves the Editor behind a FileEditor (a text editor's or a PreviewEditor's own); an "undo
 * editor" is one whose document has undo disabled, i.e. the paged viewer.
 */
package app.editor.text

import com.intellij.openapi.command.undo.UndoUtil
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.TextEditor

object UndoEditor {
    fun toEditor(editor: FileEditor): Editor? = when (editor) {
        is TextEditor -> editor.editor
        is PreviewEditor -> editor.editor
        else -> null
    }

    fun asEditor(editor: FileEditor): Editor? = toEditor(editor)

    fun isEditorBacked(editor: FileEditor): Boolean = toEditor(editor) != null

    fun isUndoEditor(editor: FileEditor): Boolean =
        toEditor(editor)?.document?.let { UndoUtil.isUndoDisabledFor(it) } == true
}

/** The same resolver under the name AnsiDetector uses. */
object ActionFactoryHolder {
    fun findEditor(editor: FileEditor): Editor? = UndoEditor.toEditor(editor)

    fun findTextEditor(editor: FileEditor): Editor? = UndoEditor.toEditor(editor)
}

/** The same resolver under the name EditorLifecycleListener uses. */
object EditorLookup {
    @JvmField
    val companion = this

    fun editorOf(editor: FileEditor): Editor? = UndoEditor.toEditor(editor)
}
