/*
 * Scans the document page by page from a start page until some page yields matches, reporting
 * progress and the outcome to the listener. Each page is searched together with context from its
 * neighbours: the last character of the previous page and text drawn from the next page. The three
 * page texts slide as a window, forward or backward per owner.isForward, so each page is fetched
 * once. Every path ends with one final listener call: results ready, range scanned, skipped on
 * cancel, or error.
 */
package app.editor.text

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import java.io.IOException

class ContinuousSearch(
    model: FindModel,
    project: Project,
    document: SearchDocument,
    private var listener: SearchCallback?
) : SearchTask(model, project, document) {

    override fun execute() {
        val _search = prepare(owner, project)

        val _contextLength = contextWidth(owner)
        try {
            // _chunk holds the page count; it is read again on each loop pass, so pages added
            // during the scan are reached.
            var _chunk = document.length
            var _index = startIndex(_chunk, owner)

            if (isOutOfRange(_index, _chunk, owner)) {
                listener!!.onFileScanned(this, _index)
                return
            }

            // Texts of the previous, current and next page
            var _previousText = if (_index > 0) document.getPageAt(_index - 1)!!.text else ""
            var _currentChunk = document.getPageAt(_index)!!.text
            var _nextText = if (_index < _chunk - 1) document.getPageAt(_index + 1)!!.text else ""
            var _currentSuffix: String = tailWindow(_nextText, _contextLength)
            var _previousChar = lastCharOf(_previousText)
            var _nextPrefix = firstCharOf(_nextText, _contextLength)

            listener!!.onMatchFound(this, _index, _chunk)
            _search.searchPage(_index, _previousChar, _currentChunk, _currentSuffix, _nextPrefix)
            var _results2 = _search.results
            // On the start page only, the finder skips matches before the model's start (forward)
            // or not before its end (backward).
            var _match = finder.findIndex(_results2, owner)
            if (_match != -1) {
                listener!!.onResultsReady(this, _results2, _match)
                return
            }

            do {
                _chunk = document.length

                if (owner.isForward) {
                    _index++
                    _previousText = _currentChunk
                    _currentChunk = _nextText
                    _nextText = if (_index < _chunk - 1) document.getPageAt(_index + 1)!!.text else ""
                } else {
                    _index -= 1
                    _nextText = _currentChunk
                    _currentChunk = _previousText
                    _previousText = if (_index > 0) document.getPageAt(_index - 1)!!.text else ""
                }

                if (isOutOfRange(_index, _chunk, owner)) {
                    listener!!.onFileScanned(this, resolveIndex(_index, owner))
                    return
                } else if (isCancelRequested()) {
                    listener!!.onFileSkipped(this, _index)
                    return
                } else {
                    _currentSuffix = tailWindow(_nextText, _contextLength)
                    _previousChar = lastCharOf(_previousText)
                    _nextPrefix = firstCharOf(_nextText, _contextLength)
                    listener!!.onMatchFound(this, _index, _chunk)
                    _search.searchPage(_index, _previousChar, _currentChunk, _currentSuffix, _nextPrefix)
                    _results2 = _search.results
                }
            } while (_results2.size <= 0)

            // Later pages take their first result going forward or their last going backward, with
            // no position check.
            _match = if (owner.isForward) 0 else _results2.size - 1
            listener!!.onResultsReady(this, _results2, _match)
        } catch (e: IOException) {
            // A read failure is logged and reported to the listener instead of being thrown to the
            // caller.
            log.warn(e)
            listener!!.onError(this, e)
        }
    }

    companion object {
        val finder: IndexFinder = IndexFinder()
        // @formatter:off
            private val log: Logger = Logger.getInstance(ContinuousSearch::class.java)

    }
}
