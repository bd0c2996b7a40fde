// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.ActionUiKind;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.actionSystem.Toggleable;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.actionSystem.ex.CustomComponentAction;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/** Buttons for the group's actions: each shows its action's updated presentation and performs it when pressed. */
public final class ActionToolbarImpl extends JPanel implements ActionToolbar {
    private final String place;
    private final Map<AnAction, AbstractButton> buttons = new LinkedHashMap<>();
    private JComponent target = this;

    public ActionToolbarImpl(String place, ActionGroup group, boolean horizontal) {
        this.place = place;
        setLayout(new BoxLayout(this, horizontal ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS));
        // The group's children are read only once, here; unlike the platform toolbar, which
        // expands the group again on each update, later changes to the group never show.
        for (AnAction action : group.getChildren(event(group))) {
            if (action instanceof Separator) {
                add(new JSeparator(horizontal ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL));
            } else if (action instanceof CustomComponentAction) {
                Presentation presentation = action.getTemplatePresentation().clone();
                JComponent component = ((CustomComponentAction) action).createCustomComponent(presentation, place);
                presentation.putClientProperty(CustomComponentAction.COMPONENT_KEY, component);
                add(component);
            } else {
                AbstractButton button = action instanceof ToggleAction ? new JToggleButton() : new JButton();
                button.setFocusable(false);
                button.addActionListener(e -> {
                    ActionUtil.performAction(action, event(action));
                    updateActionsImmediately();
                });
                buttons.put(action, button);
                add(button);
            }
        }
        updateActionsImmediately();
    }

    private AnActionEvent event(AnAction action) {
        return AnActionEvent.createEvent(DataManager.getInstance().getDataContext(target),
                action.getTemplatePresentation().clone(), place, ActionUiKind.NONE, null);
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public void setTargetComponent(JComponent component) {
        target = component;
        updateActionsImmediately();
    }

    @Override
    public void updateActionsImmediately() {
        // Only button actions are updated; custom-component actions and separators never get
        // update() here, unlike the platform toolbar, which updates every action it shows.
        buttons.forEach((action, button) -> {
            AnActionEvent e = event(action);
            action.update(e);
            Presentation p = e.getPresentation();
            button.setIcon(p.getIcon());
            button.setText(p.getIcon() == null ? p.getText() : null);
            button.setToolTipText(p.getDescription() != null ? p.getDescription() : p.getText());
            button.setEnabled(p.isEnabled());
            button.setVisible(p.isVisible());
            button.setSelected(Toggleable.isSelected(p));
        });
    }
}
