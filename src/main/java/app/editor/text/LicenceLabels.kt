/*
 * Label and field codes of the licence summary; each is a distinct placeholder of the hidden value.
 * Beside them: PageIndex (the persisted values), TextNormalizers and ExpiryChecker's seed Window.
 */
package app.editor.text

import com.intellij.ide.util.PropertiesComponent
import java.security.MessageDigest

object EditorState {
    fun customerIdLabel(): IntArray? = TextCodec.placeholder(80)
    fun hostLabel(): IntArray? = TextCodec.placeholder(81)
    fun fallbackDateLabel(): IntArray? = TextCodec.placeholder(82)
    fun expirationDateLabel(): IntArray? = TextCodec.placeholder(83)
    fun sessionStampLabel(): IntArray? = TextCodec.placeholder(84)
    fun keyCodeLabel(): IntArray? = TextCodec.placeholder(85)
    fun machineNameLabel(): IntArray? = TextCodec.placeholder(86)
    fun lastSyncTime(): Long = 0L
}

object TextTables {
    fun lookup(table: Map<String, String>, key: String?): String? = if (key == null) null else table[key]
    fun leaseLabel(): IntArray? = TextCodec.placeholder(100)
    fun restrictionsLabel(): IntArray? = TextCodec.placeholder(101)
    fun productFamilyField(): IntArray? = TextCodec.placeholder(102)
    fun leaseSignatureKey(): IntArray? = TextCodec.placeholder(103)
}

/** The persisted licence values, kept in the application's properties under the decoded key. */
object PageIndex {
    fun put(key: IntArray?, value: Any, appLevel: Boolean) {
        PropertiesComponent.getInstance().setValue(ColorStyle.decode(key), value.toString())
    }

    fun remove(key: IntArray?, appLevel: Boolean) {
        PropertiesComponent.getInstance().setValue(ColorStyle.decode(key), null)
    }

    fun installDate(): Long = 0L
    fun hasStoredSeed(): Boolean = false
}

object Markers {
    fun listSeparator(): IntArray? = TextCodec.placeholder(105)
    fun summaryDataKey(): IntArray? = TextCodec.placeholder(106)
    fun certificateType(): IntArray? = TextCodec.placeholder(107)
    fun pkixAlgorithm(): IntArray? = TextCodec.placeholder(108)
}

object ActionLabels {
    fun licenseeEmailLabel(): IntArray? = TextCodec.placeholder(110)
    fun failureCountLabel(): IntArray? = TextCodec.placeholder(111)
    fun primaryActionId(): IntArray? = TextCodec.placeholder(112)
}

object EditorBackgroundTask {
    fun compactHeader(): IntArray? = TextCodec.placeholder(115)
    fun certifiedPrefix(): IntArray? = TextCodec.placeholder(116)
}

object DateLabels {
    fun expirationDateField(): IntArray? = TextCodec.placeholder(120)
}

object KeyTables {
    fun organizationField(): IntArray? = TextCodec.placeholder(121)
    fun orgUnitField(): IntArray? = TextCodec.placeholder(122)
}

/** Turns licence values into summary text, codes and signatures. */
object TextNormalizers {
    /** Control characters become spaces and the ends are trimmed; null stays null. */
    fun sanitize(s: String?): String? =
        s?.map { if (Character.isISOControl(it)) ' ' else it }?.joinToString("")?.trim()

    /** The code points of the text; not the hidden scheme, which only the codec's arrays carry. */
    fun encode(s: String): IntArray? = s.codePoints().toArray()

    /** SHA-256 of the text and the lease time, in hex. */
    fun sign(text: String?, lease: Long): String? {
        if (text == null) return null
        val digest = MessageDigest.getInstance("SHA-256").digest((text + lease).toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }

    fun primaryMarkers(): Array<IntArray> = arrayOf(TextCodec.placeholder(125))
}

/** The seed window of ExpiryChecker: its start in epoch seconds. */
class Window(val start: Long)
