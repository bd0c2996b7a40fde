/*
 * Progress argument of the find bar's status: the page being searched out of the page count.
 */
package app.editor.text

object ProgressFormatter {
    fun format(done: Long, total: Long): String = "${done + 1}/$total"
}
