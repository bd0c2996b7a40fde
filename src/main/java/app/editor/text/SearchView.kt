/*
 * Contract for the find bar UI: showing and hiding it, giving access to its search component and
 * options, selecting a range of offsets, computing matches within one page's data, and reporting
 * whether it is searching or in replace mode.
 */
package app.editor.text

import com.intellij.find.SearchReplaceComponent
import com.intellij.openapi.editor.event.CaretEvent

interface SearchView {
    fun refreshActions()
    val searchComponent: SearchReplaceComponent
    val options: ContinuousSearch?
    fun showBar()
    val keys: PreviewEditor
    fun findAllInRange(start: Long, end: Long, forward: Boolean)
    fun stepToMatch(forward: Boolean)
    fun closeOrStop()
    val statusMessage: String
    fun expireStatus()
    fun onQueryChanged()
    fun onCaretChanged(ev: CaretEvent)
    fun cancelSearch()
    fun findMatches(data: PageData): List<FindMatch>?
    fun isSearching(): Boolean
    val isReplaceMode: Boolean
}
