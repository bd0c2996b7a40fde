package app.editor.text

/** The display name of the viewer tab, a hidden text. */
object EditorTexts {
    fun editorName(): String = StringDecoder.decode(TextCodec.placeholder(909))
}
