// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.actionSystem;

/** An action with an on/off state: performing it flips the state, updating it shows the state. */
public abstract class ToggleAction extends AnAction {
    protected ToggleAction() {
    }

    protected ToggleAction(String text) {
        super(text);
    }

    public abstract boolean isSelected(AnActionEvent e);

    public abstract void setSelected(AnActionEvent e, boolean state);

    @Override
    public void actionPerformed(AnActionEvent e) {
        boolean state = !isSelected(e);
        setSelected(e, state);
        Toggleable.setSelected(e.getPresentation(), state);
    }

    @Override
    public void update(AnActionEvent e) {
        Toggleable.setSelected(e.getPresentation(), isSelected(e));
    }
}
