// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import java.util.function.Supplier;
import javax.swing.JComponent;

/** Shows the component the supplier makes; performing it does nothing. */
public class DefaultCustomComponentAction extends AnAction implements CustomComponentAction {
    private final Supplier<? extends JComponent> componentSupplier;

    public DefaultCustomComponentAction(Supplier<? extends JComponent> componentSupplier) {
        this.componentSupplier = componentSupplier;
    }

    @Override
    public JComponent createCustomComponent(Presentation presentation, String place) {
        return componentSupplier.get();
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
    }
}
