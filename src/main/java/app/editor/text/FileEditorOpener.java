/*
 * Looks up a PreviewEditor for a virtual file through the FileEditorManager, then either returns
 * its SearchDocument panel or hands it a FindMatch request and brings it forward. Both
 * createDocument and processItem go through findEditor, which either opens the file or checks only
 * editors already open. When processItem finds no PreviewEditor, it shows a warning dialog and
 * logs the file path. The dialog keys and the log prefix are static strings built once when the
 * class loads.
 */
package app.editor.text;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.EditorBundle;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;

public final class FileEditorOpener implements ResultProvider {
    /**
     * EditorBundle keys for the message and the title of the warning dialog shown when no
     * PreviewEditor is available.
     */
    private static final String warningKey, titleKey;
    private static final String logPrefix;
    private static final Logger log;
    @Override
    public SearchDocument createDocument(boolean open, Project project, VirtualFile file) {
        
        // Returns null when no PreviewEditor exists; with open false, a file that is not already
        // open always gives null.
        PreviewEditor editor = findEditor(open, project, file);
        return editor != null ? editor.getPanel() : null;

    }
    @Override
    public void processItem(FindMatch request, Project project, VirtualFile file) {

        // Always opens the file, because the request needs an editor to land in.
        PreviewEditor editor = findEditor(true, project, file);

        if (editor == null) {

            Messages.showWarningDialog(
                EditorBundle.message(warningKey),
                EditorBundle.message(titleKey)
            );
            log.info(logPrefix + file.getPath());

        } else {

            // The request is stored on the editor before the file is opened and its tab selected.
            editor.setOpenRequest(request);
            FileEditorManager mgr = FileEditorManager.getInstance(project);
            // false leaves focus where it is; true lets the manager reuse a window that already
            // shows the file.
            mgr.openFile(file, false, true);
            // Switches to the tab whose editor type id comes from MemoryConfig, so the preview is
            // shown rather than another editor of the same file.
            mgr.setSelectedEditor(file, MemoryConfig.INSTANCE.getEditorTypeId());

        }

    }
    // Opens the file first when open is set, otherwise only looks at editors that are already open.
    public final PreviewEditor findEditor(boolean open, Project project, VirtualFile file) {

        PreviewEditor editor = null;
        FileEditorManager mgr = FileEditorManager.getInstance(project);

        if (open) {
            // openFile returns every editor for the file; the first PreviewEditor wins and any
            // later ones are ignored.
            for (FileEditor e : mgr.openFile(file, false, true))
                if (e instanceof PreviewEditor) {

                    editor = (PreviewEditor)e;
                    break;

                }
        } else {
            // getEditors returns nothing for a file that is not open, so the loop is skipped and
            // null is returned.
            for (FileEditor e : mgr.getEditors(file))
                if (e instanceof PreviewEditor) {

                    editor = (PreviewEditor)e;
                    break;

                }
        }

        return editor;

    }

    public static final String getWarningKey() { return warningKey; }
    public static final String getTitleKey() { return titleKey; }
    public static final String getLogPrefix() { return logPrefix; }
    public static final Logger getLog() { return log; }

    static {
        // Each string is built once here by ColorStyle.Companion.decodeToString from its int
        // array.
        warningKey = ColorStyle.Companion.decodeToString(new int[] { 36, 38, 2, 40, 52,
            36, 37, 33, 72, 4, 38, 38, 39, 49, 37, 25, 39, 38, 39, 4, 54, 38, 36, 4, 23, 57, 36, 25,
            37, 8, 68, 19, 72, 36, 21, 38, 37, 6, 6, 4, 36, 20, 2, 20, 6, 40, 2, 33, 56, 4, 38, 38,
            72, 62, 37, 40, 6, 7, 56, 8, 54, 38, 56, 20, 2, 56, 62, 19, 23, 39, 9, 38, 36, 49, 52,
            25, 2, 38, 37, 4, 28, 38, 2, 25, 52, 7, 58, 38, 39, 8, 23, 56, 62, 4, 58, 38, 23, 4,
            56, 57, 62, 25, 56, 8, 6, 19, 63, 36 });
        titleKey = ColorStyle.Companion.decodeToString(new int[] { 37, 38, 52, 40, 68, 36,
            23, 33, 6, 4, 21, 38, 63, 49, 56, 25, 56, 38, 6, 4, 58, 38, 36, 4, 68, 57, 23, 25, 52,
            8, 68, 19, 62, 36, 54, 38, 37, 8, 37, 25, 72, 8, 2, 38, 2, 4, 26, 38, 72, 20, 52, 56,
            23, 19, 56, 39, 21, 38, 52, 6, 52, 40, 72, 8, 23, 62, 36, 56, 54, 38, 39, 64, 2, 36,
            63, 19, 23, 3, 62, 38, 6, 4, 23, 6 });
        logPrefix = ColorStyle.Companion.decodeToString(new int[] { 37, 24, 51, 34, 63, 26,
            72, 58, 2, 55, 33, 2, 62, 32, 37, 25, 36, 33, 2, 56, 63, 38, 36, 25, 6, 33, 23, 56, 2,
            8, 39, 4, 36, 36, 26, 2, 23, 68, 72, 57, 56, 25, 39, 8, 36, 19, 2, 36, 3, 2, 68, 58,
            52, 73, 62, 3, 68, 20, 39, 31, 39, 20, 68, 8, 37, 4, 39, 6, 39, 54, 55, 2, 33, 29, 37,
            40, 37, 7, 33, 4, 39, 8, 9, 2, 6, 33, 39, 4, 68, 8, 9, 2, 26, 34, 6, 26, 2, 58, 56, 55,
            33, 2, 2, 32, 39, 25, 2, 33, 52, 56, 63, 38, 37, 25, 6, 33, 37, 56, 52, 8, 63, 4, 62,
            36, 33, 2, 52, 1, 56, 25, 72, 4, 52, 39, 36, 4, 62, 36, 55, 2, 23, 49, 63, 19, 37, 36,
            3, 2, 68, 20, 36, 56, 23, 19, 23, 39, 63, 25, 72, 7, 37, 33, 55, 2, 37, 20, 37, 4, 62,
            40, 37, 36, 63, 62, 63, 56, 58, 2, 56, 36, 56, 4, 39, 20, 72, 73, 52, 38, 37, 8, 33,
            38, 33, 2, 68, 17, 62, 25, 52, 38, 52, 4, 2, 71, 62, 40, 39, 8, 62, 56, 28, 9 });
        log = Logger.getInstance(FileEditorOpener.class);
    }
}
