// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.ui.content;

import com.intellij.openapi.Disposable;
import java.awt.FlowLayout;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/** The tabs of a tool window, each with a close button; a closed or removed tab runs its disposer. */
public class ContentManager {
    private final JTabbedPane tabs = new JTabbedPane();

    public JComponent getComponent() {
        return tabs;
    }

    /** Adds a tab and selects it. */
    public Content addContent(String displayName, JComponent component) {
        Tab tab = new Tab(component);
        tabs.addTab(displayName, component);
        int index = tabs.indexOfComponent(component);
        JPanel title = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        title.setOpaque(false);
        title.add(new JLabel(displayName));
        JButton close = new JButton("\u00d7");
        close.setBorder(BorderFactory.createEmptyBorder());
        close.setContentAreaFilled(false);
        close.addActionListener(e -> removeContent(tab));
        title.add(close);
        tabs.setTabComponentAt(index, title);
        tabs.setSelectedIndex(index);
        return tab;
    }

    /** Removes the tab if it is still there and runs its disposer. */
    public void removeContent(Content content) {
        Tab tab = (Tab) content;
        int index = tabs.indexOfComponent(tab.component);
        if (index < 0) {
            return;
        }
        tabs.removeTabAt(index);
        if (tab.disposer != null) {
            tab.disposer.dispose();
        }
    }

    private static final class Tab implements Content {
        final JComponent component;
        Disposable disposer;

        Tab(JComponent component) {
            this.component = component;
        }

        @Override
        public void setDisposer(Disposable disposer) {
            this.disposer = disposer;
        }
    }
}
