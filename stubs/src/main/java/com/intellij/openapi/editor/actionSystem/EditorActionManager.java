// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import java.awt.event.ActionEvent;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;

/**
 * The handlers of the editing actions. Each editor binds the action's key to "run the handler registered now,
 * if it is enabled"; the built-in handlers run the Swing text action of the editor's text component.
 * A plug-in handler wraps the one it replaces:
 * {@code m.setActionHandler(id, new Handler(m.getActionHandler(id)))}.
 */
public class EditorActionManager {
    private static final String[][] EDITING = {
            {"EditorBackSpace", "BACK_SPACE", DefaultEditorKit.deletePrevCharAction},
            {"EditorDelete", "DELETE", DefaultEditorKit.deleteNextCharAction},
            {"EditorEnter", "ENTER", DefaultEditorKit.insertBreakAction},
            {"EditorTab", "TAB", DefaultEditorKit.insertTabAction},
            {"EditorCut", "ctrl X", DefaultEditorKit.cutAction},
            {"EditorPaste", "ctrl V", DefaultEditorKit.pasteAction},
    };

    private final Map<String, EditorActionHandler> handlers = new ConcurrentHashMap<>();

    public EditorActionManager() {
        for (String[] action : EDITING) {
            handlers.put(action[0], new SwingTextActionHandler(action[2]));
        }
    }

    public static EditorActionManager getInstance() {
        return ApplicationManager.getApplication().getService(EditorActionManager.class);
    }

    public EditorActionHandler getActionHandler(String actionId) {
        return handlers.get(actionId);
    }

    /** Returns the handler that was registered before. */
    public EditorActionHandler setActionHandler(String actionId, EditorActionHandler handler) {
        return handlers.put(actionId, handler);
    }

    /** Called by each editor for its text component. */
    public void bindKeys(Editor editor, JComponent component) {
        for (String[] action : EDITING) {
            String id = action[0];
            component.getInputMap().put(KeyStroke.getKeyStroke(action[1]), id);
            component.getActionMap().put(id, new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    EditorActionHandler handler = getActionHandler(id);
                    DataContext context = DataManager.getInstance().getDataContext(component);
                    if (handler != null && handler.isEnabled(editor, null, context)) {
                        handler.execute(editor, null, context);
                    }
                }
            });
        }
    }

    private static final class SwingTextActionHandler extends EditorActionHandler {
        private final String swingActionName;

        SwingTextActionHandler(String swingActionName) {
            this.swingActionName = swingActionName;
        }

        @Override
        protected void doExecute(Editor editor, Caret caret, DataContext dataContext) {
            JComponent text = editor.getContentComponent();
            Action action = text.getActionMap().get(swingActionName);
            action.actionPerformed(new ActionEvent(text, ActionEvent.ACTION_PERFORMED, swingActionName));
        }

        @Override
        protected boolean isEnabledForCaret(Editor editor, Caret caret, DataContext dataContext) {
            return !editor.isViewer();
        }
    }
}
