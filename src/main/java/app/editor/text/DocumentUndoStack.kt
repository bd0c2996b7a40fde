/*
 * The ordered window of pages held by the viewer's document, first = top. The document holds the
 * pages' texts one after another, so a page's start offset is the length of the texts before it.
 */
package app.editor.text

class DocumentUndoStack {
    val commands: MutableList<PageData> = ArrayList()
    val firstCommand: PageData? get() = commands.firstOrNull()
    val lastCommand: PageData? get() = commands.lastOrNull()
    val commandCount: Int get() = commands.size

    fun startOffsetOf(index: Int): Int {
        var offset = 0
        for (i in 0 until index) offset += commands[i].text.length
        return offset
    }

    fun indexOf(position: Long): Int = commands.indexOfFirst { it.position == position }
}
