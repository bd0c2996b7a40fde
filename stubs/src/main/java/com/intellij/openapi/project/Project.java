// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;

public interface Project extends ComponentManager {
}
