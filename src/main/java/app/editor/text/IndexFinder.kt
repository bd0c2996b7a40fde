/*
 * Picks which match to jump to, comparing positions as (page, offset) pairs: forward, the first
 * match starting at or after the model's start; backward, the last match ending strictly before
 * the model's end. A page of -1 means no bound, giving the first or last entry; an empty list or
 * no qualifying match gives -1.
 */
package app.editor.text

class IndexFinder {
    fun findIndex(results: ArrayList<FindMatch>, model: FindModel): Int {
        if (results.isNotEmpty()) {
            if (model.isForward) {
                if (model.startPage == -1L) {
                    return 0
                } else {
                    for (index in results.indices) {
                        val match = results[index]
                        val afterStartPage = match.start.position > model.startPage
                        // Example: start (5, 10) with match starts (5, 8) and (5, 10) returns
                        // index 1, since an equal offset counts.
                        val atOrAfterStartOffset = match.start.position == model.startPage && match.start.count >= model.startOffset

                        if (afterStartPage || atOrAfterStartOffset) {
                            return index
                        }
                    }
                }
            } else {
                if (model.endPage == -1L) {
                    return results.size - 1
                } else {
                    for (index in results.indices.reversed()) {
                        val match = results[index]
                        val beforeEndPage = match.end.position < model.endPage
                        // This test is strict: a match ending exactly at (endPage, endOffset) is
                        // skipped.
                        val beforeEndOffset = match.end.position == model.endPage && match.end.count < model.endOffset

                        if (beforeEndPage || beforeEndOffset) {
                            return index
                        }
                    }
                }
            }
        } else {
            return -1
        }

        return -1
    }
}
