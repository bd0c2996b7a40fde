/*
 * Serves pages from the owner's file model: count is the model length, getItem returns a stored
 * result by position, and addCallback starts an asynchronous fetch that reports to the callback.
 * getRelated asks the presenter for a page's matches and returns null when there is no presenter.
 */
package app.editor.text

import com.intellij.openapi.project.Project

class PageSource(
    private val owner: TextFileEditor
) : DataStore {

    override fun getItem(position: Long): PageData {
        return getFileModelOf(owner)!!.getResult(position)!!
    }

    override val count: Long
        get() = getFileModelOf(owner)!!.length

    override val project: Project
        get() = getProjectOf(owner)

    override fun addCallback(page: Long, callback: ResultConsumer?) {
        val fileModel = getFileModelOf(owner)!!
        fileModel.fetchResultAsync(page, callback!!)
    }

    override fun getRelated(result: PageData?): List<*>? {
        return getPresenterOf(owner)?.findMatches(result!!)
    }

}
