/*
 * Abstracts a file together with its editor, its charset name and whether a given charset can be
 * used for it.
 */
package app.editor.text

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.vfs.VirtualFile
import java.nio.charset.Charset

interface EditorFileSource {
    val file: VirtualFile
    val editor: Editor
    fun supportsCharset(charset: Charset): Boolean
    fun getCharsetName(): String
}
