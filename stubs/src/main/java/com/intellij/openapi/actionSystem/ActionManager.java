// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.actionSystem.impl.ActionToolbarImpl;
import com.intellij.openapi.application.ApplicationManager;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Actions by id, and the keymap: one key stroke per action id. Registration:
 * {@code registerAction(id, action)}, {@code replaceAction(id, action)}, {@code setShortcut(id, keyStroke)};
 * {@code installShortcuts(rootComponent)} makes the window's keys run the action registered under the id at
 * the time of the key press. Built in: Find (Ctrl+F), FindNext (F3), FindPrevious (Shift+F3), which the
 * stand-in offers in no editor of its own (always disabled), so that plug-ins can wrap them.
 */
public class ActionManager {
    private final Map<String, AnAction> actions = new ConcurrentHashMap<>();
    private final Map<String, KeyStroke> keymap = new ConcurrentHashMap<>();

    public ActionManager() {
        registerPlatformAction("Find", "Find...", "ctrl F");
        registerPlatformAction("FindNext", "Find Next Occurrence", "F3");
        registerPlatformAction("FindPrevious", "Find Previous Occurrence", "shift F3");
    }

    public static ActionManager getInstance() {
        return ApplicationManager.getApplication().getService(ActionManager.class);
    }

    public AnAction getAction(String actionId) {
        return actions.get(actionId);
    }

    public String getId(AnAction action) {
        for (Map.Entry<String, AnAction> e : actions.entrySet()) {
            if (e.getValue() == action) {
                return e.getKey();
            }
        }
        return null;
    }

    public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal) {
        return new ActionToolbarImpl(place, group, horizontal);
    }

    public void registerAction(String actionId, AnAction action) {
        if (actions.putIfAbsent(actionId, action) != null) {
            throw new IllegalStateException("action id already registered: " + actionId);
        }
    }

    public void replaceAction(String actionId, AnAction newAction) {
        actions.put(actionId, newAction);
    }

    public void setShortcut(String actionId, KeyStroke keyStroke) {
        keymap.put(actionId, keyStroke);
    }

    /** The first key stroke bound to the id, or null. */
    public KeyStroke getShortcut(String actionId) {
        return keymap.get(actionId);
    }

    /** Binds every key stroke of the keymap in the window holding the component, with the focused component's data. */
    public void installShortcuts(JComponent root) {
        keymap.forEach((id, keyStroke) -> {
            root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, id);
            root.getActionMap().put(id, new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    AnAction action = getAction(id);
                    if (action != null) {
                        java.awt.Component focus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                        DataContext context = DataManager.getInstance().getDataContext(focus != null ? focus : root);
                        ActionUtil.performAction(action, AnActionEvent.createEvent(context,
                                action.getTemplatePresentation().clone(), "keyboard", ActionUiKind.NONE, null));
                    }
                }
            });
        });
    }

    private void registerPlatformAction(String id, String text, String keyStroke) {
        AnAction action = new AnAction(text) {
            @Override
            public void update(AnActionEvent e) {
                e.getPresentation().setEnabled(false);
            }

            @Override
            public void actionPerformed(AnActionEvent e) {
            }
        };
        registerAction(id, action);
        setShortcut(id, KeyStroke.getKeyStroke(keyStroke));
    }
}
