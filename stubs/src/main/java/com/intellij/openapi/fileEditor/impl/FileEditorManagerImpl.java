// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.fileEditor.FileOpenedSyncListener;
import com.intellij.openapi.fileEditor.ex.FileEditorProviderManager;
import com.intellij.openapi.fileEditor.ex.FileEditorWithProvider;
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

/**
 * Editor tabs, one per open file; a file with several editors gets inner tabs at the bottom, one per editor.
 * {@link #getComponent()} is what a window shows. Each file tab carries the data keys "fileEditor" (the shown
 * editor) and "virtualFile", the tabs carry "project".
 */
public class FileEditorManagerImpl extends FileEditorManager implements Disposable {
    private final Project project;
    private final JTabbedPane tabs = new JTabbedPane();
    private final Map<VirtualFile, Opened> open = new LinkedHashMap<>();

    public FileEditorManagerImpl(Project project) {
        this.project = project;
        tabs.putClientProperty(CommonDataKeys.PROJECT.getName(), project);
    }

    public JComponent getComponent() {
        return tabs;
    }

    @Override
    public FileEditor[] openFile(VirtualFile file, boolean focusEditor, boolean searchForOpen) {
        Opened opened = open.get(file);
        if (opened == null) {
            List<FileEditorProvider> providers = FileEditorProviderManager.getInstance().getProviderList(project, file);
            if (providers.stream().anyMatch(p -> p.getPolicy() == FileEditorPolicy.HIDE_DEFAULT_EDITOR)) {
                providers.removeIf(p -> p instanceof TextEditorProvider);
            }
            List<FileEditorWithProvider> editors = new ArrayList<>();
            for (FileEditorProvider provider : providers) {
                editors.add(new FileEditorWithProvider(provider.createEditor(project, file), provider));
            }
            if (editors.isEmpty()) {
                return new FileEditor[0];
            }
            opened = new Opened(file, editors);
            open.put(file, opened);
            tabs.addTab(file.getName(), opened.panel);
            // Only FileOpenedSyncListener hears of the opening here; IntelliJ also publishes
            // FileEditorManagerListener.fileOpened.
            project.getMessageBus().syncPublisher(FileOpenedSyncListener.TOPIC).fileOpenedSync(this, file, editors);
        }
        // Changing the selected tab publishes no selectionChanged event here, unlike IntelliJ,
        // which tells FileEditorManagerListener subscribers.
        tabs.setSelectedComponent(opened.panel);
        if (focusEditor) {
            JComponent focus = opened.selected().getPreferredFocusedComponent();
            if (focus != null) {
                focus.requestFocusInWindow();
            }
        }
        return opened.fileEditors();
    }

    @Override
    public FileEditor getSelectedEditor(VirtualFile file) {
        Opened opened = open.get(file);
        return opened == null ? null : opened.selected();
    }

    @Override
    public FileEditor getSelectedEditor() {
        for (Opened opened : open.values()) {
            if (opened.panel == tabs.getSelectedComponent()) {
                return opened.selected();
            }
        }
        return null;
    }

    @Override
    public VirtualFile[] getSelectedFiles() {
        for (Map.Entry<VirtualFile, Opened> e : open.entrySet()) {
            if (e.getValue().panel == tabs.getSelectedComponent()) {
                return new VirtualFile[]{e.getKey()};
            }
        }
        return new VirtualFile[0];
    }

    @Override
    public FileEditor[] getEditors(VirtualFile file) {
        Opened opened = open.get(file);
        return opened == null ? new FileEditor[0] : opened.fileEditors();
    }

    @Override
    public FileEditor[] getAllEditors() {
        List<FileEditor> all = new ArrayList<>();
        for (Opened opened : open.values()) {
            all.addAll(List.of(opened.fileEditors()));
        }
        return all.toArray(new FileEditor[0]);
    }

    @Override
    public void setSelectedEditor(VirtualFile file, String fileEditorProviderId) {
        Opened opened = open.get(file);
        if (opened != null && opened.inner != null) {
            for (int i = 0; i < opened.editors.size(); i++) {
                if (opened.editors.get(i).getProvider().getEditorTypeId().equals(fileEditorProviderId)) {
                    opened.inner.setSelectedIndex(i);
                }
            }
        }
    }

    /**
     * Closing publishes no event here, unlike IntelliJ, which sends
     * FileEditorManagerListener.fileClosed.
     */
    @Override
    public void closeFile(VirtualFile file) {
        Opened opened = open.remove(file);
        if (opened != null) {
            tabs.remove(opened.panel);
            for (FileEditorWithProvider e : opened.editors) {
                e.getProvider().disposeEditor(e.getFileEditor());
            }
        }
    }

    @Override
    public void dispose() {
        for (VirtualFile file : new ArrayList<>(open.keySet())) {
            closeFile(file);
        }
    }

    private static final class Opened {
        final List<FileEditorWithProvider> editors;
        final JPanel panel = new JPanel(new BorderLayout());
        final JTabbedPane inner;

        Opened(VirtualFile file, List<FileEditorWithProvider> editors) {
            this.editors = editors;
            panel.putClientProperty(CommonDataKeys.VIRTUAL_FILE.getName(), file);
            if (editors.size() == 1) {
                inner = null;
                panel.add(editors.get(0).getFileEditor().getComponent());
            } else {
                inner = new JTabbedPane(SwingConstants.BOTTOM);
                for (FileEditorWithProvider e : editors) {
                    inner.addTab(e.getFileEditor().getName(), e.getFileEditor().getComponent());
                }
                inner.addChangeListener(ev -> panel.putClientProperty(PlatformDataKeys.FILE_EDITOR.getName(), selected()));
                panel.add(inner);
            }
            panel.putClientProperty(PlatformDataKeys.FILE_EDITOR.getName(), selected());
        }

        FileEditor selected() {
            return editors.get(inner == null ? 0 : inner.getSelectedIndex()).getFileEditor();
        }

        FileEditor[] fileEditors() {
            return editors.stream().map(FileEditorWithProvider::getFileEditor).toArray(FileEditor[]::new);
        }
    }
}
