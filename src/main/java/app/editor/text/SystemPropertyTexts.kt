/*
 * Hidden texts read by SystemPropertyReader: the names of the page-size and look-ahead system
 * properties, and the fragments of the warning about an invalid value.
 */
package app.editor.text

import com.intellij.openapi.diagnostic.Logger

object SystemPropertyTexts {
    val primaryText: String = StringDecoder.decode(TextCodec.placeholder(901))
    val secondaryText: String = StringDecoder.decode(TextCodec.placeholder(902))
    val tertiaryText: String = StringDecoder.decode(TextCodec.placeholder(903))
    val quaternaryText: String = StringDecoder.decode(TextCodec.placeholder(904))
    val longText: String = StringDecoder.decode(TextCodec.placeholder(905))
    val shortText: String = StringDecoder.decode(TextCodec.placeholder(906))
    val footerText: String = StringDecoder.decode(TextCodec.placeholder(907))
    val suffixText: String = StringDecoder.decode(TextCodec.placeholder(908))
    val pageSizeProperties: Array<String> = arrayOf(primaryText, secondaryText)
    val lookaheadProperties: Array<String> = arrayOf(tertiaryText, quaternaryText)
    val log: Logger = Logger.getInstance(SystemPropertyReader::class.java)
}
