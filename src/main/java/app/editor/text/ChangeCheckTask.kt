/*
 * Polls a FileSearchSession every 5 seconds for a change in its buffer's length. For files outside
 * the local file system, it first copies the editor's text into the buffer. A nonzero change drops
 * cached results whose text no longer matches a fresh page load, then tells listeners whether the
 * file grew. Rescheduling stops after an IOException or once the alarm is disposed.
 */
package app.editor.text

import com.intellij.openapi.editor.Editor
import com.intellij.util.Alarm
import java.io.IOException
import kotlin.concurrent.withLock

internal class ChangeCheckTask(
    private val owner: FileSearchSession,
    private val alarm: Alarm
) : Runnable {
    /**
     * Starts at 0, so the first run on a non-empty file reports growth.
     */
    private var lastLength: Long = 0L
    override fun run() {
        try {
            checkForChanges()
        } catch (e: IOException) {
            owner.logger.info(e)
            return
        }
        if (alarm.isDisposed) return
        // The task queues itself again after 5000 ms.
        alarm.addRequest(this, 5000)
    }

    private fun checkForChanges() {
        val change = measureChange()
        if (change != 0L) removeStaleEntries()
                .also { owner.notifyListeners(change > 0) }
    }

    private fun removeStaleEntries() {
        val lock = owner.lock
        lock.withLock {
            owner.recentResults.iterator().run {
                while (hasNext()) {
                    val pageData = next()
                    val curRes = owner.buffer.loadPage(pageData.position)
                    // loadPage returns null for pages now past the end, so those entries are also
                    // removed.
                    if (pageData.text != curRes) remove()
                }
            }
        }
    }

    /**
     * Checks if the length of the file has changed. For a file outside the local file system,
     * the buffer is first refreshed from the text of its editor.
     *
     * @return Length difference of the file.
     *   0 means the length did not change.
     *   Positive values means the file is larger.
     */
    private fun measureChange(): Long {
        val file = owner.file
        if (!file.isInLocalFileSystem) {
            // When no editor is stored on the file, setContent gets null and the buffer length
            // becomes 0.
            val editor = file.getUserData(PreviewEditor.editorKey) as Editor?
            val document = editor?.document
            owner.buffer.setContent(document?.text)
        }
        val length = owner.buffer.length
        val diff = length - lastLength
        lastLength = length
        return diff
    }
}
