/*
 * The display name of the viewer tab, a hidden text.
 */
package app.editor.text

object EditorTexts {
    fun editorName(): String = StringDecoder.decode(TextCodec.placeholder(909))
}
