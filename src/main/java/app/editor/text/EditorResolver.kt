/*
 * Finds the PreviewEditor that owns an editor (stored on it under PreviewEditor.secondKey) or that an
 * action event is about.
 */
package app.editor.text

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.editor.Editor

class EditorResolver {
    fun getPreviewEditor(editor: Editor): PreviewEditor? = editor.getUserData(PreviewEditor.secondKey) as? PreviewEditor

    fun getPreviewEditor(e: AnActionEvent): PreviewEditor? =
        e.getData(PlatformDataKeys.FILE_EDITOR) as? PreviewEditor
            ?: e.getData(CommonDataKeys.EDITOR)?.let { getPreviewEditor(it) }
}
