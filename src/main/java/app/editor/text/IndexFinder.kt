/*
 * Picks which match to jump to, comparing positions as (time, offset) pairs: forward, the first
 * match starting at or after the model's start; backward, the last match ending strictly before
 * the model's end. A time of -1 means no bound, giving the first or last entry; an empty list or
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
                    for (_idx in results.indices) {
                        val _match = results[_idx]
                        val _isAfterStart = _match.start.position > model.startPage
                        // Example: start (5, 10) with match starts (5, 8) and (5, 10) returns
                        // index 1, since an equal offset counts.
                        val _isEqualTimeAndAfterOffset = _match.start.position == model.startPage && _match.start.count >= model.startOffset

                        if (_isAfterStart || _isEqualTimeAndAfterOffset) {
                            return _idx
                        }
                    }
                }
            } else {
                if (model.endPage == -1L) {
                    return results.size - 1
                } else {
                    for (_idx in results.indices.reversed()) {
                        val _mtch = results[_idx]
                        val _isBeforeEndTime = _mtch.end.position < model.endPage
                        // This test is strict: a match ending exactly at (endTime, endOffset) is
                        // skipped.
                        val _isEqualTimeAndBeforeOffset = _mtch.end.position == model.endPage && _mtch.end.count < model.endOffset

                        if (_isBeforeEndTime || _isEqualTimeAndBeforeOffset) {
                            return _idx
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
