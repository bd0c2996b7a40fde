/*
 * Contract for the find bar UI: showing and hiding it, giving access to its search component and
 * options, selecting a range of offsets, computing matches within one page's data, and reporting
 * whether it is searching or in replace mode.
 */
package app.editor.text

import com.intellij.find.SearchReplaceComponent
import com.intellij.openapi.editor.event.CaretEvent

interface SearchView {
    fun show()
    val searchComponent: SearchReplaceComponent
    val options: ContinuousSearch?
    fun hide()
    val keys: PreviewEditor
    fun selectRange(start: Long, end: Long, requestFocus: Boolean)
    fun setMultiline(multiline: Boolean)
    fun update()
    val statusMessage: String
    fun clear()
    fun refresh()
    fun onCaretChanged(ev: CaretEvent)
    fun requestFocus2()
    fun findMatches(data: PageData): List<FindMatch>?
    fun isSearching(): Boolean
    val isReplaceMode: Boolean
}
