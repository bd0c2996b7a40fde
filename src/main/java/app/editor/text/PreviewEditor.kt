/*
 * Describes a FileEditor that exposes its SearchDocument panel, page view, caret page and offset,
 * page size, search view, history controller and underlying Editor.
 */
package app.editor.text

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key

interface PreviewEditor : FileEditor {
    val panel: SearchDocument
    val pageView: EditorFileSource
    val currentPage: Long
    val currentOffset: Int
    val pageCount: Int
    val searchView: SearchView?
    val controller: EditorHistoryController
    val editor: EditorEx
    val project: Project

    /**
     * FileEditorOpener calls this before it opens and selects the file.
     */
    fun setOpenRequest(request: FindMatch?)

    @Suppress("UNCHECKED_CAST")
    companion object {
        val firstKey: Key<Any> = EditorKeys.INSTANCE.stateKey as Key<Any>
        val secondKey: Key<PreviewEditor> = EditorKeys.INSTANCE.zoomKey as Key<PreviewEditor>
        val editorKey: Key<Editor> = EditorKeys.INSTANCE.pageKey as Key<Editor>
    }
}
