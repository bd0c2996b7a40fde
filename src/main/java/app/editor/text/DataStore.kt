/*
 * Describes a store of PageData items indexed by long, with callbacks registered per index and a
 * lookup of related items.
 */
package app.editor.text

import com.intellij.openapi.project.Project

interface DataStore {
    fun getItem(position: Long): PageData
    val count: Long
    val project: Project
    fun addCallback(page: Long, callback: ResultConsumer?)
    fun getRelated(result: PageData?): List<*>?
}
