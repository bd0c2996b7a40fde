/*
 * Shows a modal dialog for choosing where to export sourceFile: a path field with a browse button,
 * a red error label below it, and a button that starts the export. The field starts from the path
 * that settings returns. The file chooser writes its pick into both the field and settings. The
 * start button runs confirmAndCreate, which resolves the path, checks existence through
 * checkExists, asks before overwriting, creates missing parents and passes the destination to
 * runExport. Every visible string is decoded from a companion code array at the moment it is
 * needed.
 */
package app.editor.text

import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.JBColor
import com.intellij.util.ui.JBUI
import java.awt.Dimension
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.io.File
import javax.swing.Action
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField

/**
 * Runs with no parent component, and the Cancel action is its only footer button, so export can
 * start only through the button added in createCenterPanel.
 */
class ExportDialog(val sourceFile: VirtualFile, val settings: ProjectPathStore, val project: Project) : DialogWrapper(false) {
    private val errorLabel = JLabel()
    /**
     * The field is built here, as a property initializer, so that it already exists when the init
     * block calls init(), which in turn calls createCenterPanel.
     */
    private val pathField = createPathField()

    init {
        title = ColorStyle.decoder.decode(titleCodes)
        isModal = true
        window.minimumSize = dialogSize
        window.preferredSize = dialogSize
        // Must come after the window settings above; this call builds the UI through
        // createCenterPanel.
        init()
    }

    override fun createCenterPanel(): JComponent {
        val mainPanel = JPanel(GridBagLayout())
        // Cell (1,1) with weightx of unlimited and weighty 1.0, so the path field takes nearly all
        // spare width next to the start button, whose weightx is 1.0.
        val constraints = GridBagConstraints(1, 1,
                1, 1, unlimited, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                JBUI.insetsRight(6), 0, 0)

        // The chooser's starting location: the stored path resolved through a refreshed VFS
        // lookup. It stays null when no path is stored or the file is not found.
        val initial: VirtualFile?
        val initialPath = settings.path
        if (initialPath != null) {
            val file = File(initialPath)
            initial = VfsUtil.findFileByIoFile(file, true)
        } else {
            initial = null
        }
        pathField.text = initialPath ?: ""
        // The browse callback always updates settings before the field, so the next dialog starts
        // from the last chosen location.
        mainPanel.add(TextFieldWithBrowseButton(pathField, {
            FileChooser.chooseFile(chooserDescriptor, project, initial) { chosen ->
                // A chosen directory gets the source file's name appended
                if (chosen.isDirectory) {
                    settings.storePath(chosen.path)
                    pathField.text = chosen.path + File.separatorChar + sourceFile.name
                } else {
                    // A chosen file with no parent, such as a root, stores null.
                    settings.storePath(chosen.parent?.path)
                    pathField.text = chosen.path
                }
            }
        }, project), constraints)

        errorLabel.foreground = JBColor.RED
        // Second row: the error label spans both columns, sticks to the top, and gets the
        // unlimited vertical weight, so it soaks up any extra height instead of stretching the
        // field.
        constraints.fill = GridBagConstraints.HORIZONTAL
        constraints.anchor = GridBagConstraints.NORTH
        constraints.gridwidth = 2
        constraints.gridy++
        constraints.weightx++
        constraints.weighty = unlimited
        constraints.insets = JBUI.insets(4)
        mainPanel.add(errorLabel, constraints)

        // Resets the shared constraints back to row 1, column 2 for the start button. Otherwise it
        // would inherit the error label's span and insets.
        constraints.fill = GridBagConstraints.BOTH
        constraints.gridwidth = 1
        constraints.gridy = 1
        constraints.gridx = 2
        constraints.weightx = 1.0
        constraints.weighty = 1.0
        constraints.insets = JBUI.emptyInsets()
        val startButton = JButton(ColorStyle.decoder.decode(startButtonCodes))
        mainPanel.add(startButton, constraints)
        startButton.addActionListener { confirmAndCreate() }
        return mainPanel
    }

    /**
     * Resolves the entered path (appending the source file name for directories),
     * asks before overwriting an existing file, creates missing parent directories
     * and then starts the export.
     */
    private fun confirmAndCreate() {
        // Leading and trailing spaces are dropped, so a field holding only spaces is reported as
        // empty and nothing else happens.
        var path = pathField.text.trim()
        if (path.isBlank()) {
            setErrorText(ColorStyle.decoder.decode(emptyPathCodes))
            return
        }
        var destination = File(path).absoluteFile
        // Every null from checkExists means an error is already on the label, so the method simply
        // returns.
        var exists = checkExists(destination)
        if (exists == null) {
            return
        }
        // An existing directory becomes a file inside it. For example, "/out" with source "a.txt"
        // becomes "/out/a.txt", and "/out/" does not get a second separator. That new path is
        // checked again.
        if (exists && destination.isDirectory) {
            if (!path.endsWith(File.separatorChar)) {
                path += File.separatorChar
            }
            path += sourceFile.name
            destination = File(path)
            exists = checkExists(destination)
            if (exists == null) {
                return
            }
        }
        if (exists) {
            // The message is the decoded prefix, then the full path, then the decoded suffix. Any
            // result other than OK, including closing the dialog, abandons the export.
            val code = Messages.showOkCancelDialog(project, ColorStyle.decoder.decode(overwriteTextPrefixCodes) + path + ColorStyle.decoder.decode(overwriteTextSuffixCodes), ColorStyle.decoder.decode(overwriteTitleCodes), ColorStyle.decoder.decode(okButtonCodes), ColorStyle.decoder.decode(cancelButtonCodes), Messages.getWarningIcon())
            if (code != Messages.OK) {
                return
            }
        } else {
            // A new file is only written after its parent directory exists. A mkdirs failure is
            // reported whether it returns false or throws, and either way the export is cancelled.
            val parent = destination.parentFile
            exists = checkExists(parent)
            if (exists == null) {
                return
            }
            if (!exists) {
                try {
                    if (!parent.mkdirs()) {
                        setErrorText(ColorStyle.decoder.decode(mkdirFailCodes) + parent.path)
                        return
                    }
                } catch (t: Throwable) {
                    setErrorText(ColorStyle.decoder.decode(mkdirFailCodes) + parent.path + ColorStyle.decoder.decode(causeCodes) + t.javaClass.simpleName + ColorStyle.decoder.decode(separatorCodes) + t.message)
                    return
                }
            }
        }
        runExport(destination)
    }

    /** Returns whether the file exists, or null after showing an error if that cannot be checked. */
    private fun checkExists(destination: File): Boolean? {
        try {
            return destination.exists()
        } catch (s: SecurityException) {
            setErrorText(ColorStyle.decoder.decode(securityErrorCodes))
        } catch (t: Throwable) {
            setErrorText(ColorStyle.decoder.decode(ioErrorCodes) + t.javaClass.simpleName + ColorStyle.decoder.decode(separatorCodes) + t.message)
        }
        return null
    }

    /**
     * Remembers the folder to use next time: the destination itself if it is a directory,
     * otherwise its parent.
     */
    fun runExport(destination: File) {
        if (destination.isDirectory) {
            settings.storePath(destination.path)
        } else {
            settings.storePath(destination.parentFile?.path)
        }
        // The task receives this dialog along with the destination, and its title is the decoded
        // prefix followed by the destination's file name.
        ProgressManager.getInstance().run(CopyFileTask(this, destination, project, ColorStyle.decoder.decode(progressTitleCodes) + destination.name))
        // The check skips dispose when the dialog is already disposed by the time run returns.
        if (!isDisposed) {
            dispose()
        }
    }

    fun setErrorText(errorMessage: String) {
        errorLabel.text = errorMessage
        // A blank message clears the tooltip, so setErrorText("") hides both the text and the
        // tooltip.
        errorLabel.toolTipText = if (errorMessage.isBlank()) null else errorMessage
    }

    override fun createActions(): Array<Action> {
        return arrayOf(cancelAction)
    }

    /**
     * The same 460×150 size is also set as the window's minimum and preferred size in init.
     */
    override fun getPreferredSize(): Dimension {
        return dialogSize
    }

    private fun createPathField(): JTextField {
        val result = JTextField()
        // Attaches the listener while the field is created, so it sees every edit, including the
        // initial text set in createCenterPanel.
        result.document.addDocumentListener(ExportPathListener(this))
        return result
    }

    companion object {
        /** Weight large enough to let a cell take all spare space. */
        const val unlimited = 9.9999999999E9
        val titleCodes = intArrayOf(6, 55, 68, 6, 6, 64, 6, 19, 36, 36, 52, 8, 42, 2, 36, 71, 2, 40, 37, 8, 23, 56)
        private val startButtonCodes = intArrayOf(52, 55, 36, 6, 63, 64, 2, 19, 68, 36, 62, 8)
        private val overwriteTitleCodes = intArrayOf(56, 17, 36, 25, 23, 38, 56, 4, 51, 2, 23, 68, 36, 65, 62, 25, 72, 20, 68, 8, 62, 20)
        private val overwriteTextPrefixCodes = intArrayOf(56, 17, 72, 25, 72, 38, 72, 4, 28, 2, 51, 4)
        private val overwriteTextSuffixCodes = intArrayOf(9, 4, 9, 2, 63, 40, 37, 38, 39, 36, 36, 4, 56, 40, 2, 57, 68, 31, 58, 2, 72, 4, 62, 65, 37, 25, 62, 20, 56, 8, 2, 20, 21, 38, 55, 32, 3, 32, 6, 69, 36, 19, 63, 73, 37, 38, 23, 57, 21, 2, 68, 31, 68, 19, 52, 73, 33, 2, 62, 38, 37, 25, 39, 59, 56, 4, 28, 2, 63, 8, 62, 19, 33, 2, 62, 19, 62, 28, 6, 4, 62, 36, 37, 36, 63, 25, 37, 57, 36, 4, 21, 2, 63, 25, 2, 8, 42, 66)
        private val okButtonCodes = intArrayOf(62, 63, 2, 4, 62, 20)
        private val cancelButtonCodes = intArrayOf(54, 29, 52, 40, 6, 7, 63, 62, 68, 4, 37, 38)
        private val emptyPathCodes = intArrayOf(37, 26, 56, 19, 42, 2, 23, 38, 36, 19, 37, 62, 63, 40, 39, 38, 55, 2, 39, 25, 2, 6, 23, 64, 62, 19, 72, 36, 23, 8, 54, 2, 52, 64, 39, 40, 2, 8, 39, 56, 3, 2, 72, 20, 6, 64, 72, 4, 23, 62, 23, 25, 62, 49, 36, 25, 6, 4, 63, 57)
        private val securityErrorCodes = intArrayOf(36, 61, 39, 19, 6, 62, 56, 40, 36, 38, 38, 2, 6, 25, 63, 6, 2, 64, 62, 19, 23, 36, 56, 8, 28, 2, 39, 49, 6, 40, 23, 25, 63, 38, 23, 4, 52, 57, 9, 2, 2, 57, 2, 73, 2, 4, 55, 2, 23, 8, 36, 19, 55, 2, 68, 57, 68, 4, 63, 7, 37, 25, 68, 4, 36, 57, 54, 2, 36, 64, 72, 4, 62, 36, 2, 6, 68, 25, 23, 20, 2, 20, 52, 25, 63, 19, 2, 7)
        private val ioErrorCodes = intArrayOf(52, 61, 52, 19, 52, 62, 72, 40, 6, 38, 9, 2, 2, 49, 23, 25, 36, 38, 56, 4, 38, 2, 37, 25, 63, 6, 36, 64, 2, 19, 56, 36, 23, 8, 3, 2, 68, 49, 62, 40, 72, 25, 72, 38, 37, 4, 2, 57, 26, 2, 37, 57, 72, 73, 36, 4, 42, 2, 2, 8, 72, 19, 55, 2)
        val progressTitleCodes = intArrayOf(68, 55, 6, 6, 37, 64, 63, 19, 62, 36, 23, 8, 37, 25, 2, 7, 23, 33, 3, 2)
        val noteCodes = intArrayOf(56, 61, 63, 19, 63, 62, 56, 40, 56, 38, 42, 2, 63, 17, 62, 25, 68, 38, 6, 4, 28, 2, 36, 55, 6, 6, 23, 64, 23, 19, 39, 36, 68, 8, 28, 2, 2, 68, 23, 36, 6, 36, 62, 19, 52, 36)
        val pathErrorCodes = intArrayOf(72, 17, 6, 40, 36, 25, 37, 38, 62, 4, 36, 57, 55, 2, 68, 8, 2, 19, 33, 2, 2, 19, 2, 64, 52, 4, 2, 7, 21, 2, 6, 25, 23, 6, 63, 64, 56, 19, 56, 36, 36, 8, 23, 4, 52, 57, 58, 2, 72, 49, 23, 25, 63, 38, 56, 4, 42, 2, 42, 4, 58, 2)
        val exportCodes = intArrayOf(54, 4, 58, 5, 21, 2, 23, 64, 39, 38, 39, 4, 63, 40, 39, 20, 2, 4, 26, 2, 68, 8, 56, 36, 62, 31, 21, 2, 6, 8, 72, 19, 38, 2, 2, 57, 68, 19, 39, 39, 23, 7, 36, 38, 68, 19, 6, 40, 6, 57, 3, 2, 6, 40, 2, 7, 62, 57, 55, 6, 2, 19, 23, 36, 9, 2, 72, 19, 37, 64, 23, 4, 39, 7, 55, 2, 72, 8, 39, 56, 39, 4, 26, 2, 36, 49, 39, 25, 63, 38, 56, 4, 33, 2, 36, 6, 72, 40, 39, 7, 62, 73, 23, 40, 52, 38, 39, 38, 36, 31, 3, 38)
        val directoryCodes = intArrayOf(58, 32, 9, 32, 54, 29, 63, 40, 62, 73, 72, 20, 6, 4, 36, 57, 26, 2, 39, 3, 39, 31, 42, 2)
        private val mkdirFailCodes = intArrayOf(21, 29, 52, 19, 36, 73, 72, 38, 2, 57, 42, 2, 72, 7, 63, 19, 72, 8, 51, 2, 72, 62, 23, 36, 56, 4, 23, 40, 72, 8, 2, 4, 33, 2, 56, 57, 56, 25, 2, 36, 37, 4, 56, 62, 56, 8, 63, 19, 37, 36, 37, 31, 9, 2)
        private val separatorCodes = intArrayOf(55, 65, 38, 2)
        private val causeCodes = intArrayOf(54, 2, 39, 57, 72, 73, 68, 4, 55, 2, 62, 8, 36, 19, 21, 2)
        /**
         * One shared descriptor accepts either a single file or a single folder, which is why the
         * browse callback handles both cases.
         */
        private val chooserDescriptor: FileChooserDescriptor = FileChooserDescriptorFactory.createSingleFileOrFolderDescriptor()
        private val dialogSize = Dimension(460, 150)
        val messageSeparatorCodes get() = separatorCodes
        val causePrefixCodes get() = causeCodes
        /** Copy-error prefix and the prefix/suffix around a path that cannot be opened: hidden values the first commit lacks. */
        val errorPrefixCodes = TextCodec.placeholder(505)
        val pathPrefixCodes = TextCodec.placeholder(506)
        val pathSuffixCodes = TextCodec.placeholder(507)
    }
}
