/*
 * Builds a simple DialogWrapper whose title, message, button text and layout constraint are all
 * decoded from integer code arrays through ColorStyle.codec. The constructor sets the title and
 * modality, then super.init builds the content, which calls back into createCenterPanel and
 * createActions. The center shows either a label for messageKeys or the caller's customPanel, and
 * the OK path runs an optional callback before the dialog closes.
 */
package app.editor.text

import com.intellij.openapi.ui.DialogWrapper
import java.awt.BorderLayout
import java.awt.Component
import javax.swing.Action
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class MessageDialog (
    titleCodes: IntArray,
    val messageKeys: IntArray?,
    val customPanel: JPanel? = null,
    val buttonKeys: IntArray? = null,
    val onOkAction: Runnable? = null
) : DialogWrapper(true) {

    // @formatter:off
    init {
        setTitle(ColorStyle.codec.decodeToString(titleCodes))
        if (customPanel != null) {
            // A dialog given a custom panel is made non-modal, so the rest of the UI stays usable
            // while it is open.
            isModal = false
        }
        // Must come after the title and modality are set, since DialogWrapper.init creates the
        // panel and actions from the current state.
        super.init()
    }

    override fun createCenterPanel(): JComponent {
        if (messageKeys != null) {
            val panel = JPanel(BorderLayout())
            val label: Component = JLabel(ColorStyle.codec.decodeToString(messageKeys))

            panel.add(label, MemoryConfig.encodedString2!!)
            return panel
        } else {
            // When messageKeys is null, customPanel must be non-null or the assertion throws
            // during init.
            return customPanel!!
        }
    }

    override fun createActions(): Array<Action> {
        var actions: Array<Action>

        if (buttonKeys != null) {
            // With buttonKeys, the OK button gets its text under a key decoded from
            // MemoryConfig.encodedTable5 and a Cancel button is added beside it; without them only
            // OK is shown.
            getOKAction().putValue(
                ColorStyle.codec.decodeToString(MemoryConfig.encodedTable5),
                ColorStyle.codec.decodeToString(buttonKeys)
            )

            getCancelAction().putValue(
                ColorStyle.codec.decodeToString(MemoryConfig.encodedTable5),
                ColorStyle.codec.decodeToString(AnsiDetector.instance.escapeMarkerCodes)
            )

            actions = arrayOf(getCancelAction(), getOKAction())
        } else {
            actions = arrayOf(getOKAction())
        }

        return actions
    }

    override fun doOKAction() {
        // The callback runs first; if it throws, super.doOKAction is not reached and the dialog
        // stays open.
        if (onOkAction != null) {
            onOkAction.run()
        }
        super.doOKAction()
    }

    companion object {
        val titleCodes: IntArray = intArrayOf(9,34,37,26,63,58,62,55,3,2,26,34,62,39,52,40,63,36,56,4,58,2,39,17,72,25,39,38,72,4,58,2,52,72,63,31,52,64,39,4,58,2,54,29,39,56,72,40,52,7,56,33,39,4)
        val bodyCodes: IntArray = intArrayOf(42,34,68,26,2,58,6,55,42,2,21,34,2,39,52,40,6,36,6,4,3,2,56,49,23,25,6,38,36,4,42,2,6,8,37,31,62,64,37,4,58,2,72,62,23,56,56,40,23,7,52,33,52,4,51,2,56,57,23,4,23,8,2,4,39,62,56,8,36,4,6,57,54,5,33,2,68,36,62,4,72,19,37,64,68,4,2,7,3,2,54,34,2,26,2,58,36,55,21,2,42,34,68,39,72,40,68,36,6,4,3,2,36,49,63,25,37,38,2,4,36,20,54,2,68,8,39,19,26,2,37,36,68,4,72,49,23,38,56,4,56,62,52,8,51,2,6,62,2,56,6,40,37,7,68,33,37,4,63,20,54,2,72,64,2,36,37,19,2,64,6,4,23,36,72,38,62,31,38,38)
        val hintCodes: IntArray = intArrayOf(72,56,56,8,63,8,63,64,6,20,3,65,26,6,3,6,63,40,52,7,62,20,72,25,39,56,62,25,37,33,23,56,62,38,72,25,52,33,2,56,2,8,63,4,62,36,33,38,23,62,23,19,62,6,55,6,23,38,63,25,6,62,23,4,2,7,62,20,39,4,63,28,36,40,63,38,62,25,63,57,63,40,72,8,39,4)
        val noteCodes: IntArray = intArrayOf(36,65)
        val labelCodes: IntArray = intArrayOf(72,65,28,64,9,64,54,38,2,31,51,51,38,8,55,38,2,60,3,19,33,19)
        val nameCodes: IntArray = intArrayOf(21,57,72,57,58,9)
        val nameText: String = ColorStyle.codec.decodeTail(nameCodes,1,1)
        val buttonCodes: IntArray = intArrayOf(56,58,52,58,63,61)
        /**
         * Mutable values held on the companion, so they are shared by every dialog instance rather
         * than kept per dialog.
         */
        var state: Int = 0
        var selectedIndex: Int = -1
        var result: Int = 0
        val titleText: String = ColorStyle.codec.decodeToString(intArrayOf(38,50,38,66))
        val pageCodes: IntArray = intArrayOf(21,57,52,36,55,9)
        val footerText: String = ColorStyle.codec.decodeTail(pageCodes,1,1)
        // @formatter:on
    }
}
