// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

/**
 * A dialog built on a JDialog that exists from construction on: init() fills it with createCenterPanel() and a row
 * of buttons for createActions(); show() opens it (and waits while it is modal). OK and Cancel both close and
 * dispose it, as do Escape and the window's close box. The owner is the active window, passing over dialogs that
 * were made with canBeParent false.
 */
public abstract class DialogWrapper {
    private final Dialog dialog;
    private final JPanel content = new JPanel(new BorderLayout()) {
        @Override
        public Dimension getPreferredSize() {
            return DialogWrapper.this.getPreferredSize();
        }
    };
    private final Action okAction = new AbstractAction("OK") {
        @Override
        public void actionPerformed(ActionEvent e) {
            doOKAction();
        }
    };
    private final Action cancelAction = new AbstractAction("Cancel") {
        @Override
        public void actionPerformed(ActionEvent e) {
            dispose();
        }
    };
    private boolean disposed;

    protected DialogWrapper(boolean canBeParent) {
        Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        while (owner instanceof Dialog && !((Dialog) owner).canBeParent) {
            owner = owner.getOwner();
        }
        dialog = new Dialog(owner, canBeParent);
        dialog.setModal(true);
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancelAction.actionPerformed(null);
            }
        });
        dialog.getRootPane().registerKeyboardAction(cancelAction::actionPerformed,
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        dialog.setContentPane(content);
    }

    protected void init() {
        JComponent center = createCenterPanel();
        if (center != null) {
            content.add(center, BorderLayout.CENTER);
        }
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (Action action : createActions()) {
            JButton button = new JButton(action);
            buttons.add(button);
            if (action == okAction) {
                dialog.getRootPane().setDefaultButton(button);
            }
        }
        content.add(buttons, BorderLayout.SOUTH);
        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getOwner());
    }

    protected abstract JComponent createCenterPanel();

    protected Action[] createActions() {
        return new Action[]{getOKAction(), getCancelAction()};
    }

    protected Action getOKAction() {
        return okAction;
    }

    protected Action getCancelAction() {
        return cancelAction;
    }

    protected void doOKAction() {
        dispose();
    }

    /** The preferred size of the dialog's content: by default that of its laid-out panels. */
    public Dimension getPreferredSize() {
        return content.getLayout().preferredLayoutSize(content);
    }

    public void show() {
        dialog.setVisible(true);
    }

    protected void dispose() {
        disposed = true;
        dialog.dispose();
    }

    public boolean isDisposed() {
        return disposed;
    }

    public Window getWindow() {
        return dialog;
    }

    public String getTitle() {
        return dialog.getTitle();
    }

    public void setTitle(String title) {
        dialog.setTitle(title);
    }

    public boolean isModal() {
        return dialog.isModal();
    }

    public void setModal(boolean modal) {
        dialog.setModal(modal);
    }

    private static final class Dialog extends JDialog {
        final boolean canBeParent;

        Dialog(Window owner, boolean canBeParent) {
            super(owner);
            this.canBeParent = canBeParent;
        }
    }
}
