// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/** Message boxes, shown as option panes. */
public final class Messages {
    public static final int OK = 0;
    private static final int CANCEL = 2;

    private Messages() {
    }

    public static void showWarningDialog(String message, String title) {
        JOptionPane.showMessageDialog(null, message, title, JOptionPane.WARNING_MESSAGE);
    }

    public static void showInfoMessage(String message, String title) {
        JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showErrorDialog(Project project, String message, String title) {
        JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
    }

    /** Returns OK for the OK button; Cancel and closing the box give another answer. */
    public static int showOkCancelDialog(Project project, String message, String title, String okText,
                                         String cancelText, Icon icon) {
        int chosen = JOptionPane.showOptionDialog(null, message, title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE, icon, new Object[]{okText, cancelText}, okText);
        return chosen == 0 ? OK : CANCEL;
    }

    public static Icon getWarningIcon() {
        return UIManager.getIcon("OptionPane.warningIcon");
    }
}
