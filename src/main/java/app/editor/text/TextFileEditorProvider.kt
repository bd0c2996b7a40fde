/*
 * Decides which editor the IDE opens for existing local, non-binary text files that pass the ANSI
 * output check, and saves their scroll position. accept gates this provider, and createEditor
 * either builds a TextFileEditor or borrows the editor of the first other provider, tagging the
 * result with MemoryConfig marker keys. getDefaultProvider switches the shared enabled flag off so
 * that accept rejects this provider while the manager lists providers. writeState and readState
 * store an EditorPosition in two XML attributes and read it back.
 */
package app.editor.text

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.fileEditor.ex.FileEditorProviderManager
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.JDOMUtil
import com.intellij.openapi.util.text.StringUtilRt
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.EditorNotifications
import java.io.File
import org.jdom.Element

/**
 * Intercepting [FileEditorProvider] that hides the default editor for accepted local text files.
 *
 * Files of [CustomFileType], or files flagged with [MemoryConfig.getForcePreviewKey], are opened
 * in a [TextFileEditor] unless the mode check selects the default provider's editor; all other
 * files are opened in the editor of the first default provider.
 */
class TextFileEditorProvider : FileEditorProvider, DumbAware {
    /**
     * While false, accept returns false, so the provider manager leaves this provider out of its
     * list.
     */
    var enabled: Boolean = false

    init {
        // Registers this instance as the MemoryConfig callback before enabling it.
        MemoryConfig.callback = this@TextFileEditorProvider
        enabled = true
    }

    override fun accept(project: Project, file: VirtualFile): Boolean {
        // Local files are also checked on disk by canonical path, so a file still in the VFS but
        // deleted from disk is rejected; non-local files pass here but fail the
        // isInLocalFileSystem check below.
        val exists = !file.isInLocalFileSystem || File(file.canonicalPath!!).exists()
        AnsiDetector.isAnsiFile(file)
        return enabled && file.exists() && exists
            && TextEditorProvider.isTextFile(file)
            && file.isInLocalFileSystem
            && AnsiDetector.isAnsiOutput(file, null)
            && !file.fileType.isBinary
    }

    /** Delegate to the first compatible default provider. */
    fun getDefaultProvider(project: Project, file: VirtualFile): FileEditorProvider {
        // Temporarily disable ourselves to avoid infinite recursion
        enabled = false
        // With enabled off, the returned list cannot contain this provider, so providers[0] is
        // some other provider and createEditor does not call back into itself.
        val providers = FileEditorProviderManager.getInstance().getProviderList(project, file)
        enabled = true
        return providers[0]
    }

    override fun createEditor(project: Project, file: VirtualFile): FileEditor {
        // The two resolveMode results are compared, and premium selects the branch in both cases
        // below.
        val premium = RandomRange.resolveMode(LicenseChecker.checkLicense(false)) != RandomRange.resolveMode(24)
        return when {
            file.fileType is CustomFileType
                || file.getUserData(MemoryConfig.getForcePreviewKey()) == true -> {
                if (premium) {
                    val def = getDefaultProvider(project, file).createEditor(project, file)
                    // For a PreviewEditor the editor marker goes on its inner editor; any other
                    // editor carries the marker itself.
                    if (def is PreviewEditor)
                        def.editor.putUserData(MemoryConfig.getEditorMarkerKey(), MemoryConfig.getEditorTypeId())
                    else
                        def.putUserData(MemoryConfig.getEditorMarkerKey(), MemoryConfig.getEditorTypeId())
                    def.putUserData(MemoryConfig.getFileEditorMarkerKey(), MemoryConfig.getEditorTypeId())
                    def
                } else {
                    ServiceCheckActivity.ensureTrackerService(project)
                    val pointer = file.getUserData(MemoryConfig.getSourceFileKey()) ?: file
                    // A file with content is opened as is; an empty file falls back to the file
                    // stored under the source-file key, or to itself if that key is unset.
                    val effective = if (file.length > 0) file else pointer
                    TextFileEditor(project, effective).also {
                        it.editor.putUserData(MemoryConfig.getEditorMarkerKey(), MemoryConfig.getEditorTypeId())
                        // Refreshing notifications later on the application thread lets them be
                        // recomputed once the new editor exists.
                        ApplicationManager.getApplication().invokeLater { refreshEditorNotifications(project) }
                    }
                }
            }
            else -> {
                val def = getDefaultProvider(project, file).createEditor(project, file)
                if (premium)
                    def.putUserData(MemoryConfig.getFileEditorMarkerKey(), MemoryConfig.getEditorTypeId())
                else
                    ApplicationManager.getApplication().invokeLater { updateEditorNotifications(project) }
                def
            }
        }
    }

    override fun getEditorTypeId(): String = MemoryConfig.getEditorTypeId()

    /**
     * The platform's default text editor is not shown beside this one for accepted files.
     */
    override fun getPolicy(): FileEditorPolicy = FileEditorPolicy.HIDE_DEFAULT_EDITOR

    override fun writeState(state: FileEditorState, project: Project, target: Element) {
        // Only EditorPosition states are written; any other state leaves target unchanged.
        if (state is EditorPosition) {
            target.setAttribute(MemoryConfig.getPageOffsetAttribute(), state.caretPage.toString())
            target.setAttribute(MemoryConfig.getScrollOffsetAttribute(), state.caretOffset.toString())
        }
    }

    override fun readState(source: Element, project: Project, file: VirtualFile): FileEditorState {
        val state = EditorPosition()
        // An empty element yields an EditorPosition with default offsets.
        if (JDOMUtil.isEmpty(source)) return state
        // Missing or unparsable attributes become 0, so a page of "abc" reads back as 0.
        state.caretPage = StringUtilRt.parseLong(source.getAttributeValue(MemoryConfig.getPageOffsetAttribute()), 0)
        state.caretOffset = StringUtilRt.parseInt(source.getAttributeValue(MemoryConfig.getScrollOffsetAttribute()), 0)
        return state
    }

    companion object {
        private fun updateEditorNotifications(project: Project) {
            EditorNotifications.getInstance(project).updateAllNotifications()
        }

        private fun refreshEditorNotifications(project: Project) {
            EditorNotifications.getInstance(project).updateAllNotifications()
        }
    }
}
