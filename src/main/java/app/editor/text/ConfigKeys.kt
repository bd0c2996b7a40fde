/*
 * Gives TextFileEditor's message keys ordinal names; DocumentSaveHost uses the first four as
 * bundle keys for its charset dialogs.
 */
package app.editor.text

/**
 * Gives access to TextFileEditor's string keys.
 */
object ConfigKeys {
    val firstKey: String get() = TextFileEditor.firstText
    val secondKey: String get() = TextFileEditor.secondText
    val thirdKey: String get() = TextFileEditor.thirdText
    val fourthKey: String get() = TextFileEditor.fourthText
    val fifthKey: String get() = TextFileEditor.warningMessageKey
    val sixthKey: String get() = TextFileEditor.warningTitleKey
}
