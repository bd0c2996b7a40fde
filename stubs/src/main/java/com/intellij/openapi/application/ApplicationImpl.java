// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.application;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.components.ComponentManagerImpl;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.actionSystem.EditorActionManager;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.ex.FileEditorProviderManager;
import com.intellij.openapi.fileEditor.impl.FileDocumentManagerImpl;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.util.Computable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import javax.swing.SwingUtilities;

/**
 * The application: Swing event thread for invokeLater, a cached daemon pool for pooled work, and the platform's
 * application services (EditorFactory, FileDocumentManager, FileTypeManager, FileEditorProviderManager, ActionManager,
 * EditorActionManager, EditorColorsManager, PropertiesComponent). More services: {@link #registerService}.
 */
public class ApplicationImpl extends ComponentManagerImpl implements Application {
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ApplicationImpl pooled thread");
        t.setDaemon(true);
        return t;
    });

    public ApplicationImpl() {
        super(null);
        registerService(EditorFactory.class, EditorFactory::new);
        registerService(FileDocumentManager.class, FileDocumentManagerImpl::new);
        registerService(FileTypeManager.class, FileTypeManager::new);
        registerService(FileEditorProviderManager.class, FileEditorProviderManager::new);
        registerService(ActionManager.class, ActionManager::new);
        registerService(EditorActionManager.class, EditorActionManager::new);
        registerService(EditorColorsManager.class, EditorColorsManager::new);
        registerService(PropertiesComponent.class, PropertiesComponent::new);
    }

    @Override
    public void invokeLater(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }

    @Override
    public void invokeLater(Runnable runnable, ModalityState state) {
        // The modality state is ignored and the task runs like the one-argument form, unlike the
        // platform, which holds a task until that modality ends.
        SwingUtilities.invokeLater(runnable);
    }

    @Override
    public Future<?> executeOnPooledThread(Runnable action) {
        return pool.submit(action);
    }

    @Override
    public <T> T runReadAction(Computable<T> computation) {
        return computation.compute();
    }

    @Override
    public boolean isDispatchThread() {
        return SwingUtilities.isEventDispatchThread();
    }

    @Override
    public void dispose() {
        pool.shutdown();
        super.dispose();
    }
}
