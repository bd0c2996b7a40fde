// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.fileEditor.ex;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The registered editor providers, in order; the platform's TextEditorProvider comes first. Registration: {@link #registerProvider}. */
public class FileEditorProviderManager {
    private final List<FileEditorProvider> providers = new CopyOnWriteArrayList<>(List.of(new TextEditorProvider()));

    public static FileEditorProviderManager getInstance() {
        return ApplicationManager.getApplication().getService(FileEditorProviderManager.class);
    }

    public void registerProvider(FileEditorProvider provider) {
        providers.add(provider);
    }

    /** The providers that accept the file. */
    public List<FileEditorProvider> getProviderList(Project project, VirtualFile file) {
        List<FileEditorProvider> accepting = new ArrayList<>();
        for (FileEditorProvider provider : providers) {
            if (provider.accept(project, file)) {
                accepting.add(provider);
            }
        }
        return accepting;
    }
}
