/*
 * Boots the plug-in as the IDE would, in a StandInIde on a temporary directory: the plug-in is
 * loaded from the test's class loader and its startup activities run. Then the test checks what is
 * registered: the file type, the editor provider, the tracker service, two actions and the edit
 * handlers put in place of the platform's.
 */
package app.editor.text;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.intellij.ide.StandInIde;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.editor.actionSystem.EditorActionManager;
import com.intellij.openapi.fileEditor.ex.FileEditorProviderManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class StartTest {
    /** The start as the IDE does it: what plugin.xml declares stands in the platform's registries. */
    @Test
    public void startRegistersWhatPluginXmlDeclares() throws Exception {
        File dir = Files.createTempDirectory("start").toFile();
        StandInIde ide = new StandInIde(dir);
        ide.loadPlugin(StartTest.class.getClassLoader());
        ide.runStartupActivities();
        // The empty EDT round trip lets work that startup queued finish before the registries are
        // read.
        SwingUtilities.invokeAndWait(() -> { });
        File typed = new File(dir, "typed." + CustomFileType.INSTANCE.getDefaultExtension());
        Files.writeString(typed.toPath(), "text\n");
        VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(typed);
        assertSame(CustomFileType.INSTANCE, file.getFileType());
        assertTrue(FileEditorProviderManager.getInstance().getProviderList(ide.getProject(), file).stream()
                .anyMatch(p -> p instanceof TextFileEditorProvider));
        assertNotNull(ide.getProject().getService(EditorTracker.class));
        assertTrue(ActionManager.getInstance().getAction("app.editor.text.ToggleEditorAction") instanceof ToggleEditorAction);
        assertTrue(ActionManager.getInstance().getAction("app.editor.text.ExportAction") instanceof ExportAction);
        // Backspace, Delete and Enter must go to BulkEditorWarningHandler, Cut and Paste to
        // BulkDisabledHandler; the id serves as the failure message.
        for (String id : List.of("EditorBackSpace", "EditorDelete", "EditorEnter")) {
            assertTrue(id, EditorActionManager.getInstance().getActionHandler(id) instanceof BulkEditorWarningHandler);
        }
        for (String id : List.of("EditorCut", "EditorPaste")) {
            assertTrue(id, EditorActionManager.getInstance().getActionHandler(id) instanceof BulkDisabledHandler);
        }
    }
}
