/*
 * Receives the progress and the outcome of a ContinuousSearch, on the search thread.
 */
package app.editor.text

import java.io.IOException

interface SearchCallback {
    fun onMatchFound(search: ContinuousSearch, done: Long, total: Long)
    fun onResultsReady(search: ContinuousSearch, results: List<FindMatch>, index: Int)
    fun onFileScanned(search: ContinuousSearch, index: Long)
    fun onFileSkipped(search: ContinuousSearch, index: Long)
    fun onError(search: ContinuousSearch, e: IOException)
}
