/*
 * Reacts to editors being created and released. On release it clears the editor from two data
 * stores through Config.helper. On creation it defers work to a later event-dispatch cycle, then
 * resolves the editor's project, tracker service and file. If the file is non-empty and
 * AnsiDetector reports ANSI output, it moves a tracked file editor's keyB link onto the new file
 * and refreshes the project's editor notifications.
 */
package app.editor.text;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ServicesKt;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.EditorFactoryEvent;
import com.intellij.openapi.editor.event.EditorFactoryListener;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorNotifications;

import java.util.List;

public final class EditorLifecycleListener implements EditorFactoryListener {
    EditorLifecycleListener() {
    }

    public void editorReleased(EditorFactoryEvent event) {
        Config.helper.removeEditorData(event.getEditor(), EditorTracker.Companion.getTrackerKey());
        Config.helper.removeEditorData(event.getEditor(), EditorSwitcher.companion.getEditorKey());
    }

    public void editorCreated(EditorFactoryEvent event) {
        Application application = ApplicationManager.getApplication();
        // The work is queued with invokeLater instead of being done inside the factory callback.
        application.invokeLater(new Runnable() {
            public void run() {
                EditorLifecycleListener.handleEditorCreated(event);
            }
        });
    }

    private static final void handleEditorCreated(EditorFactoryEvent event) {
        Editor editor = event.getEditor();
        Project project = editor.getProject();
        // Editors without a project are skipped entirely.
        if (project == null) {
            return;
        }
        EditorTracker tracker = project.getService(EditorTracker.class);
        // A missing EditorTracker service raises serviceNotFoundError rather than silently
        // skipping the editor.
        if (tracker == null) {
            throw ServicesKt.serviceNotFoundError(project, EditorTracker.class);
        }
        // The file is looked up in order: the editor's own file, then the document's file, then
        // the file of whichever open file editor wraps this editor; if all three are null, nothing
        // happens.
        VirtualFile file = editor.getVirtualFile();
        if (file == null) {
            file = FileDocumentManager.getInstance().getFile(editor.getDocument());
            if (file == null) {
                // Fall back to the file editor that hosts this editor
                FileEditor hostEditor = null;
                for (FileEditor candidate : FileEditorManager.getInstance(project).getAllEditors()) {
                    if (EditorLookup.companion.editorOf(candidate) == editor) {
                        hostEditor = candidate;
                        break;
                    }
                }
                file = hostEditor != null ? hostEditor.getFile() : null;
                if (file == null) {
                    return;
                }
            }
        }
        // The length check skips empty files before the detector runs.
        if (file.getLength() > 0L && AnsiDetector.instance.isAnsiOutput(file, (Editor) null)) {
            // Removing from the list while iterating is only safe here because every path after
            // the remove returns at once, so the loop never advances past a modification.
            for (FileEditor trackedEditor : (List<FileEditor>) tracker.getTrackedEditors()) {
                if (EditorLookup.companion.editorOf(trackedEditor) == editor) {
                    tracker.getTrackedEditors().remove(trackedEditor);
                    VirtualFile originalFile = (VirtualFile) trackedEditor.getUserData(MemoryConfig.INSTANCE.getKeyB());
                    // In this case the tracked editor has already been removed from tracking, but
                    // no link is made and notifications are not updated.
                    if (originalFile == null) {
                        return;
                    }
                    // Move the link from the tracked editor to the two files, pointing at each other
                    trackedEditor.putUserData(MemoryConfig.INSTANCE.getKeyB(), null);
                    // Afterwards the new file points to originalFile and originalFile points back
                    // to the new file under keyB, and the tracked editor no longer holds the key.
                    file.putUserData(MemoryConfig.INSTANCE.getKeyB(), originalFile);
                    originalFile.putUserData(MemoryConfig.INSTANCE.getKeyB(), file);
                    EditorNotifications.getInstance(project).updateAllNotifications();
                    return;
                }
            }
            // Reached when no tracked editor wraps this editor; notifications are still refreshed.
            EditorNotifications.getInstance(project).updateAllNotifications();
        }
    }
}
