/*
 * Passes through search text constants from SystemPropertyTexts and reads two integer limits from
 * system properties. Every getter is computed again on each access, so a property changed at run
 * time takes effect on the next read. maxCount falls back to 100,000 and defaultCount to 1,000.
 */
package app.editor.text

object SystemPropertyReader {
    val primaryText: String get() = SystemPropertyTexts.primaryText
    val secondaryText: String get() = SystemPropertyTexts.secondaryText
    val tertiaryText: String get() = SystemPropertyTexts.tertiaryText
    val quaternaryText: String get() = SystemPropertyTexts.quaternaryText
    val longText: String get() = SystemPropertyTexts.longText
    val shortText: String get() = SystemPropertyTexts.shortText
    val footerText: String get() = SystemPropertyTexts.footerText
    val suffixText: String get() = SystemPropertyTexts.suffixText
    val maxCount: Int get() = readIntProperty(SystemPropertyTexts.primaryTexts, 100_000)
    val defaultCount: Int get() = readIntProperty(SystemPropertyTexts.secondaryTexts, 1_000)

    // Trả về giá trị của thuộc tính hệ thống đầu tiên được đặt; giá trị không hợp lệ dùng mặc định.
    private fun readIntProperty(ss: Array<String>, i: Int): Int {
        for (s in ss) {
            val property = System.getProperty(s)
            // The first name that is set ends the search even when its value is invalid; later
            // names are not tried.
            if (property != null) {
                var parsed: Int
                try {
                    parsed = property.toInt()
                } catch (e: NumberFormatException) {
                    // The warning is built from the text constants, the property name, the bad
                    // value and the fallback.
                    SystemPropertyTexts.log.warn(longText + s + shortText + property + footerText + i + suffixText)
                    parsed = i
                }
                return parsed
            }
        }
        return i
    }
}
