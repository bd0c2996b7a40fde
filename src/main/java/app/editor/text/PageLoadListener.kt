/*
 * Passes result changes to the owning editor's view on the UI thread: onResultChanged defers
 * through invokeLater, and notifyLoaded resets the view to the page with the given reset flag, or
 * empties the view when the page is null (an emptied file).
 */
package app.editor.text

import com.intellij.openapi.application.ApplicationManager

class PageLoadListener(
    private val owner: TextFileEditor
) : ResultChangeListener {

    override fun onResultChanged(page: PageData?, reset: Boolean) {
        ApplicationManager.getApplication().invokeLater { notifyLoaded(owner, page, reset) }
    }

    companion object {
        private fun notifyLoaded(
            fileEditor: TextFileEditor,
            page: PageData?,
            reset: Boolean
        ) {
            val view = getEditorViewOf(fileEditor)!!
            if (page == null) view.clearAndRefresh() else view.resetToPage(page, reset)
        }
    }
}
