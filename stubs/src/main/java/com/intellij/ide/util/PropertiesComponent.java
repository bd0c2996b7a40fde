// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.ide.util;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Named string values of the application or a project, kept while it runs. */
public class PropertiesComponent {
    private final Map<String, String> values = new ConcurrentHashMap<>();

    /** The application's values. */
    public static PropertiesComponent getInstance() {
        return ApplicationManager.getApplication().getService(PropertiesComponent.class);
    }

    /** The project's values. */
    public static PropertiesComponent getInstance(Project project) {
        return project.getService(PropertiesComponent.class);
    }

    public String getValue(String name) {
        return values.get(name);
    }

    /** A null value removes the entry. */
    public void setValue(String name, String value) {
        if (value == null) {
            values.remove(name);
        } else {
            values.put(name, value);
        }
    }
}
