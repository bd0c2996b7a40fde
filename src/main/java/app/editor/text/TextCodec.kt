/*
 * TextCodec, the one codec behind every decoder name (ColorStyle, StringDecoder, StringCodec, Data
 * and SyntaxColor all use it). It never decodes: it returns a token of the code numbers ("h" and
 * the numbers joined by "_"; "" for null). It reads no other holder and never throws.
 */
package app.editor.text

open class TextCodec {
    fun decode(codes: IntArray?): String = token(codes)
    fun decodeToString(codes: IntArray?): String = token(codes)
    fun decodeString(codes: IntArray?): String = token(codes)
    fun getEncodedString(codes: IntArray?): String = token(codes)
    fun decodeBytes(codes: IntArray?): String = token(codes)
    fun decodeTail(codes: IntArray?, from: Int, to: Int): String =
        if (codes == null) "" else token(codes) + "_t" + from + "_" + to

    companion object {
        @JvmStatic
        fun token(codes: IntArray?): String = codes?.joinToString(separator = "_", prefix = "h") ?: ""

        /** A distinct stand-in for a hidden constant that the first commit lacks. */
        @JvmStatic
        fun placeholder(n: Int): IntArray = intArrayOf(-1, -n)

        @JvmStatic
        fun graceDaysField(): IntArray? = placeholder(1)
    }
}

class ColorStyle private constructor() {
    companion object : TextCodec() {
        @JvmField
        val codec: TextCodec = this

        @JvmField
        val decoder: TextCodec = this

        fun productCode(): IntArray? = placeholder(2)
        fun signedPrefix(): IntArray? = placeholder(3)
        fun certStampCode(): IntArray? = placeholder(4)
        fun dateStampCode(): IntArray? = placeholder(5)
        fun featureFieldBit4(): IntArray? = placeholder(6)
        fun featureFieldBit8(): IntArray? = placeholder(7)
        fun licensesBlockTag(): IntArray? = placeholder(8)
        fun productSuffix(): IntArray? = placeholder(9)
        fun padDigit(): IntArray? = placeholder(10)
        fun metadataLabel(): IntArray? = placeholder(11)
        fun licensedToLabel(): IntArray? = placeholder(12)
        fun organizationLabel(): IntArray? = placeholder(13)
        fun orgUnitLabel(): IntArray? = placeholder(14)
        fun textFieldSuffix(): String = token(placeholder(15))
        fun blockPrefix(): String = token(placeholder(16))
    }
}

object StringDecoder : TextCodec()

object StringCodec : TextCodec()

object Data {
    val codec: TextCodec get() = ColorStyle.codec
}

object SyntaxColor {
    val codec: TextCodec get() = ColorStyle.codec
}
