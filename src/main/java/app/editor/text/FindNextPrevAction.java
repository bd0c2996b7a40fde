/*
 * Provides one of a pair of toolbar actions that step through results in a fixed direction, chosen
 * once by the forward flag given to the constructor. Both enabling and performing go to the shared
 * HistoryPanel callback with that same flag, so the panel holds all navigation state and this
 * class holds only the direction and its presentation. The label, description and icon are picked
 * at construction from static message keys, which the static initializer fills in when the class
 * loads, before any instance exists.
 */
package app.editor.text;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.editor.EditorBundle;
import com.intellij.openapi.project.DumbAware;

import java.util.function.Supplier;

import javax.swing.Icon;

public final class FindNextPrevAction extends AnAction implements DumbAware {
    /**
     * Fixed for the life of the action. True selects the next-direction keys and icon and false
     * the previous-direction ones, and the value is passed unchanged to every callback call.
     */
    private final boolean forward;
    private final HistoryPanel callback;
    private static final String nextText;
    private static final String nextDescription;
    private static final String prevText;
    private static final String prevDescription;

    @Override
    public void update(AnActionEvent e) {
        // The enabled state is asked for again on every update rather than cached, so it follows
        // whatever the panel reports for this direction at that moment.
        e.getPresentation().setEnabled(this.callback.canNavigate(this.forward));
    }

    public ActionUpdateThread getActionUpdateThread() {
        // Declaring the background thread means update, and so canNavigate, may run off the event
        // dispatch thread.
        return ActionUpdateThread.BGT;
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        // No canNavigate check is made here; the enabled flag set in update is the only gate.
        this.callback.loadMore(this.forward);
    }

    public FindNextPrevAction(boolean forward, HistoryPanel callback) {
        super();
        this.forward = forward;
        this.callback = callback;
        Supplier<String> text;
        Supplier<String> description;
        Icon icon;
        // For example, forward == true yields the nextText and nextDescription keys with the
        // FindAndShowNextMatches icon.
        if (this.forward) {
            // messagePointer returns a Supplier, so the bundle lookup happens when the
            // presentation reads the text, not here.
            text = EditorBundle.messagePointer(nextText);
            description = EditorBundle.messagePointer(nextDescription);
            icon = AllIcons.Actions.FindAndShowNextMatches;
        } else {
            text = EditorBundle.messagePointer(prevText);
            description = EditorBundle.messagePointer(prevDescription);
            icon = AllIcons.Actions.FindAndShowPrevMatches;
        }

        // Setting the template presentation makes these values the defaults that each event's
        // presentation starts from.
        this.getTemplatePresentation().setText(text);
        this.getTemplatePresentation().setDescription(description);
        this.getTemplatePresentation().setIcon(icon);
    }

    /**
     * Returns the raw message key, not the localized text looked up from it.
     */
    public static final String getNextText() {
        return nextText;
    }

    public static final String getNextDescription() {
        return nextDescription;
    }

    public static final String getPrevText() {
        return prevText;
    }

    public static final String getPrevDescription() {
        return prevDescription;
    }

    // The message keys are stored encoded.
    static {
        // Class initialization finishes before any constructor runs, so these fields are assigned
        // by the time the constructor reads them.
        TextCodec codec = ColorStyle.codec;
        // One local array variable is reused for all four keys, and each decoded result goes into
        // its own field in the order next text, next description, previous text, previous
        // description.
        int[] encoded = new int[]{72, 38, 23, 40, 6, 36, 63, 33, 72, 4, 55, 38, 36, 49, 52, 25, 52, 38, 37, 4, 33, 38, 39, 4, 39, 57, 36, 25, 23, 8, 72, 19, 63, 36, 33, 38, 2, 49, 68, 25, 52, 7, 56, 57, 58, 38, 56, 49, 72, 73, 72, 36, 6, 8, 37, 56, 36, 4, 63, 36, 9, 38, 68, 49, 23, 19, 36, 36, 36, 39, 37, 40, 56, 36, 52, 57, 28, 38, 37, 40, 68, 62, 37, 8, 6, 25, 62, 19, 62, 7, 55, 38, 37, 8, 52, 4, 56, 65, 37, 8};
        nextText = codec.decodeToString(encoded);
        encoded = new int[]{63, 38, 63, 40, 68, 36, 72, 33, 37, 4, 55, 38, 2, 49, 63, 25, 2, 38, 72, 4, 51, 38, 36, 4, 36, 57, 2, 25, 56, 8, 2, 19, 72, 36, 55, 38, 68, 49, 6, 25, 68, 7, 23, 57, 33, 38, 56, 49, 52, 73, 39, 36, 37, 8, 63, 56, 52, 4, 68, 36, 54, 38, 63, 49, 6, 19, 62, 36, 23, 39, 39, 40, 52, 36, 23, 57, 21, 38, 36, 40, 63, 62, 23, 8, 62, 25, 37, 19, 63, 7, 21, 38, 62, 57, 62, 4, 2, 20, 68, 62, 52, 36, 72, 25, 2, 64, 6, 8, 62, 25, 36, 19, 37, 7};
        nextDescription = codec.decodeToString(encoded);
        encoded = new int[]{72, 38, 39, 40, 23, 36, 37, 33, 68, 4, 58, 38, 6, 49, 36, 25, 72, 38, 62, 4, 26, 38, 37, 4, 52, 57, 37, 25, 39, 8, 56, 19, 68, 36, 58, 38, 6, 49, 6, 25, 72, 7, 52, 57, 26, 38, 2, 49, 56, 73, 62, 36, 52, 8, 36, 56, 72, 4, 72, 36, 55, 38, 2, 3, 2, 40, 72, 62, 36, 59, 62, 39, 36, 40, 37, 36, 56, 57, 33, 38, 56, 40, 36, 62, 37, 8, 62, 25, 56, 19, 23, 7, 51, 38, 72, 8, 56, 4, 62, 65, 39, 8};
        prevText = codec.decodeToString(encoded);
        encoded = new int[]{68, 38, 39, 40, 62, 36, 39, 33, 52, 4, 21, 38, 68, 49, 36, 25, 62, 38, 72, 4, 55, 38, 62, 4, 72, 57, 62, 25, 56, 8, 6, 19, 52, 36, 38, 38, 37, 49, 72, 25, 2, 7, 23, 57, 55, 38, 23, 49, 37, 73, 37, 36, 56, 8, 52, 56, 62, 4, 63, 36, 51, 38, 36, 3, 23, 40, 36, 62, 23, 59, 62, 39, 52, 40, 2, 36, 72, 57, 38, 38, 37, 40, 2, 62, 36, 8, 6, 25, 39, 19, 63, 7, 28, 38, 36, 57, 72, 4, 62, 20, 36, 62, 37, 36, 56, 25, 52, 64, 2, 8, 62, 25, 52, 19, 2, 7};
        prevDescription = codec.decodeToString(encoded);
    }
}
