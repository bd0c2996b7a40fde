// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.project;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ComponentManagerImpl;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl;
import com.intellij.openapi.module.ModuleManager;
import java.io.File;

/**
 * A project over a folder. Its bus is a child of the application's bus. Built in: FileEditorManager (its
 * {@code getComponent()} is the editor tabs), ModuleManager (one module whose content root is the folder),
 * PropertiesComponent. More services: {@link #registerService}.
 */
public class ProjectImpl extends ComponentManagerImpl implements Project {
    private final File baseDir;

    public ProjectImpl(File baseDir) {
        super((ComponentManagerImpl) ApplicationManager.getApplication());
        this.baseDir = baseDir.getAbsoluteFile();
        registerService(FileEditorManager.class, () -> new FileEditorManagerImpl(this));
        registerService(ModuleManager.class, () -> new ModuleManager(this.baseDir));
        registerService(PropertiesComponent.class, PropertiesComponent::new);
    }

    @Override
    public String toString() {
        return "Project " + baseDir;
    }
}
