// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;
import java.awt.Component;
import javax.swing.JComponent;

/**
 * Data of a component: the first client property named by the data key's name on the component or its parents
 * (the editor puts itself under "editor", the editor tabs put "fileEditor", "virtualFile" and "project").
 */
public class DataManager {
    private static final DataManager INSTANCE = new DataManager();

    public static DataManager getInstance() {
        return INSTANCE;
    }

    public DataContext getDataContext(Component component) {
        return dataId -> {
            for (Component c = component; c != null; c = c.getParent()) {
                Object value = c instanceof JComponent ? ((JComponent) c).getClientProperty(dataId) : null;
                if (value != null) {
                    return value;
                }
            }
            return null;
        };
    }
}
