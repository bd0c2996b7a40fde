/*
 * Passes through search text constants from SystemPropertyTexts and reads two integer limits from
 * system properties. Every getter is computed again on each access, so a property changed at run
 * time takes effect on the next read. pageSize falls back to 100,000 and lookahead to 1,000.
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
    val pageSize: Int get() = readIntProperty(SystemPropertyTexts.pageSizeProperties, 100_000)
    val lookahead: Int get() = readIntProperty(SystemPropertyTexts.lookaheadProperties, 1_000)

    // Returns the value of the first system property that is set; an invalid value gives the default.
    private fun readIntProperty(names: Array<String>, defaultValue: Int): Int {
        for (name in names) {
            val property = System.getProperty(name)
            // The first name that is set ends the search even when its value is invalid; later
            // names are not tried.
            if (property != null) {
                var parsed: Int
                try {
                    parsed = property.toInt()
                } catch (e: NumberFormatException) {
                    // The warning is built from the text constants, the property name, the bad
                    // value and the fallback.
                    SystemPropertyTexts.log.warn(longText + name + shortText + property + footerText + defaultValue + suffixText)
                    parsed = defaultValue
                }
                return parsed
            }
        }
        return defaultValue
    }
}
