package app.editor.text;

import static org.junit.Assert.assertTrue;

import com.intellij.ide.StandInIde;
import java.io.File;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class StartTest {
    /** The start as the IDE does it: every class plugin.xml declares is created, the tracker service by start-up. */
    @Test
    public void startCreatesEachDeclaredClass() throws Exception {
        StandInIde ide = new StandInIde(new File("."));
        ide.loadPlugin(StartTest.class.getClassLoader());
        ide.runStartupActivities();
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(ide.getDeclaredClasses().contains(EditorTracker.class.getName()));
        for (String name : ide.getDeclaredClasses()) {
            assertTrue(name, Class.forName(name).isInstance(ide.getCreated(name)));
        }
    }
}
