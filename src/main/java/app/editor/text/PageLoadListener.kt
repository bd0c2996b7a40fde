/*
 * Passes result changes to the owning editor's view on the UI thread: onResultChanged defers
 * through invokeLater, and notifyLoaded resets the view to the page, telling it whether the file grew, or
 * empties the view when the page is null (an emptied file).
 */
package app.editor.text

import com.intellij.openapi.application.ApplicationManager

class PageLoadListener(
    private val owner: TextFileEditor
) : ResultChangeListener {

    override fun onResultChanged(page: PageData?, grew: Boolean) {
        ApplicationManager.getApplication().invokeLater { notifyLoaded(owner, page, grew) }
    }

    companion object {
        private fun notifyLoaded(
            fileEditor: TextFileEditor,
            page: PageData?,
            grew: Boolean
        ) {
            val view = getEditorViewOf(fileEditor)!!
            if (page == null) view.clearAndRefresh() else view.resetToPage(page, grew)
        }
    }
}
