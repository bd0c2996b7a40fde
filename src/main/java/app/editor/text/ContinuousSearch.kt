/*
 * Scans the document page by page from a start page until some page yields matches, reporting
 * progress and the outcome to the listener. Each page is searched together with context from its
 * neighbours: the last character of the previous page and text drawn from the next page. The three
 * page texts slide as a window, forward or backward per model.isForward, so each page is fetched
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
        val matcher = prepare(model, project)

        val contextLength = contextWidth(model)
        try {
            // The page count is read again on each loop pass, so pages added during the scan are
            // reached.
            var pageCount = document.length
            var index = startIndex(pageCount, model)

            if (isOutOfRange(index, pageCount, model)) {
                listener!!.onFileScanned(this, index)
                return
            }

            // Texts of the previous, current and next page
            var previousText = if (index > 0) document.getPageAt(index - 1)!!.text else ""
            var currentText = document.getPageAt(index)!!.text
            var nextText = if (index < pageCount - 1) document.getPageAt(index + 1)!!.text else ""
            var suffix: String = tailWindow(nextText, contextLength)
            var previousChar = lastCharOf(previousText)
            var nextChar = firstCharOf(nextText, contextLength)

            listener!!.onMatchFound(this, index, pageCount)
            matcher.searchPage(index, previousChar, currentText, suffix, nextChar)
            var matches = matcher.results
            // On the start page only, the finder skips matches before the model's start (forward)
            // or not before its end (backward).
            var matchIndex = finder.findIndex(matches, model)
            if (matchIndex != -1) {
                listener!!.onResultsReady(this, matches, matchIndex)
                return
            }

            do {
                pageCount = document.length

                if (model.isForward) {
                    index++
                    previousText = currentText
                    currentText = nextText
                    nextText = if (index < pageCount - 1) document.getPageAt(index + 1)!!.text else ""
                } else {
                    index -= 1
                    nextText = currentText
                    currentText = previousText
                    previousText = if (index > 0) document.getPageAt(index - 1)!!.text else ""
                }

                if (isOutOfRange(index, pageCount, model)) {
                    listener!!.onFileScanned(this, resolveIndex(index, model))
                    return
                } else if (isCancelRequested()) {
                    listener!!.onFileSkipped(this, index)
                    return
                } else {
                    suffix = tailWindow(nextText, contextLength)
                    previousChar = lastCharOf(previousText)
                    nextChar = firstCharOf(nextText, contextLength)
                    listener!!.onMatchFound(this, index, pageCount)
                    matcher.searchPage(index, previousChar, currentText, suffix, nextChar)
                    matches = matcher.results
                }
            } while (matches.size <= 0)

            // Later pages take their first result going forward or their last going backward, with
            // no position check.
            matchIndex = if (model.isForward) 0 else matches.size - 1
            listener!!.onResultsReady(this, matches, matchIndex)
        } catch (e: IOException) {
            // A read failure is logged and reported to the listener instead of being thrown to the
            // caller.
            log.warn(e)
            listener!!.onError(this, e)
        }
    }

    companion object {
        val finder: IndexFinder = IndexFinder()
        private val log: Logger = Logger.getInstance(ContinuousSearch::class.java)
    }
}
