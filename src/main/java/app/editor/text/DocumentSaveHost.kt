/*
 * Adapts TextFileEditor to EditorFileSource by exposing its file, editor and charset name, and decides
 * whether a charset change may go ahead. supportsCharset shows a dialog and refuses when the file
 * model has a BOM or a search is running. Only otherwise does it switch the model's charset, clear
 * and refresh the view, and return true.
 */
package app.editor.text

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorBundle
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.VirtualFile
import java.nio.charset.Charset

class DocumentSaveHost(
    private val owner: TextFileEditor
) : EditorFileSource {

    override val file: VirtualFile
        get() = getFileOf(owner)

    override val editor: Editor
        get() = owner.editor

    override fun supportsCharset(charset: Charset): Boolean {
        val fileModel = getFileModelOf(owner)!!

        if (fileModel.hasBom()) {
            val warningMessage = EditorBundle.message(ConfigKeys.firstKey)
            val warningTitle = EditorBundle.message(ConfigKeys.secondKey)
            Messages.showWarningDialog(warningMessage, warningTitle)
            return false
        }
        val presenter = getPresenterOf(owner)!!
        if (presenter.isSearching()) {
            val infoMessage = EditorBundle.message(ConfigKeys.thirdKey)
            val infoTitle = EditorBundle.message(ConfigKeys.fourthKey)
            Messages.showInfoMessage(infoMessage, infoTitle)
            return false
        }
        val currentFileModel = getFileModelOf(owner)!!
        currentFileModel.changeCharset(charset)
        val view = getEditorViewOf(owner)!!
        view.clearAndRefresh()
        return true
    }

    override fun getCharsetName(): String {
        val fileModel = getFileModelOf(owner)!!
        // A null charset name throws here.
        return fileModel.charsetName!!
    }

}
