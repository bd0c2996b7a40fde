/*
 * Gives TextFileEditor's message keys ordinal names; DocumentSaveHost uses the first four as
 * bundle keys for its charset dialogs.
 */
package app.editor.text

/**
 * Truy cập các khóa chuỗi của TextFileEditor.
 */
object ConfigKeys {
    val firstKey: String get() = TextFileEditor.textLabelKey
    val secondKey: String get() = TextFileEditor.documentKeyName
    val thirdKey: String get() = TextFileEditor.contentKeyName
    val fourthKey: String get() = TextFileEditor.pathKeyName
    val fifthKey: String get() = TextFileEditor.titleKey
    val sixthKey: String get() = TextFileEditor.errorTitleKey
}
