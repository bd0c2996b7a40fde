/*
 * Toolbar action that cancels the HistoryPanel's current LoadTask. Its label comes from
 * EditorBundle using a message key that ColorStyle.codec decodes once when the class loads, and
 * its icon is the platform's suspend icon. update runs on the event dispatch thread and enables
 * the action only while there is a task that is neither done nor cancelled. actionPerformed reads
 * the current task again and cancels it, and does nothing when there is none.
 */
package app.editor.text;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.editor.EditorBundle;
import com.intellij.openapi.project.DumbAware;

public final class SuspendAction extends AnAction implements DumbAware {
    private final HistoryPanel provider;
    private static final String text;

    static {
        TextCodec codec = ColorStyle.codec;
        text = codec.decodeString(new int[] { 36, 38, 63, 40, 2, 36, 36, 33, 6, 4, 33, 38, 39, 49, 68, 25, 39, 38, 68, 4, 26, 38, 37, 4, 56, 57, 23, 25, 23, 8, 39, 19, 6, 36, 42, 38, 23, 20, 52, 8, 63, 19, 68, 64, 54, 38, 2, 20, 63, 4, 2, 40, 37, 36, 36, 62, 23, 56, 63, 25, 68, 7, 68, 33, 28, 38, 56, 40, 72, 62, 6, 8, 6, 25, 37, 19, 36, 7, 55, 38, 72, 8, 37, 4, 2, 65, 56, 8 });
    }

    public SuspendAction(HistoryPanel provider) {
        this.provider = provider;
        // messagePointer returns a supplier, so the label is looked up in the bundle when it is
        // shown, not here in the constructor.
        this.getTemplatePresentation().setText(EditorBundle.messagePointer(SuspendAction.text, new Object[0]));
        this.getTemplatePresentation().setIcon(AllIcons.Actions.Suspend);
    }

    @Override
    public void update(AnActionEvent e) {
        LoadTask loadTask = this.provider.getCurrentTask();
        e.getPresentation().setEnabled(loadTask != null && !loadTask.isDone() && !loadTask.isCancelled());
    }

    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        LoadTask loadTask = this.provider.getCurrentTask();
        if (loadTask != null) {
            loadTask.cancel();
        }
    }

    public static final String getText() {
        return text;
    }
}
