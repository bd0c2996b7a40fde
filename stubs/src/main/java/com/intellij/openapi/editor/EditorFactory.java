// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.event.CaretEvent;
import com.intellij.openapi.editor.event.CaretListener;
import com.intellij.openapi.editor.event.EditorEventMulticaster;
import com.intellij.openapi.editor.event.EditorFactoryEvent;
import com.intellij.openapi.editor.event.EditorFactoryListener;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Makes and releases editors and tells its listeners; its multicaster hears the carets of all editors. */
public class EditorFactory {
    private final List<EditorFactoryListener> listeners = new CopyOnWriteArrayList<>();
    private final List<CaretListener> caretListeners = new CopyOnWriteArrayList<>();
    private final CaretListener caretForwarder = new CaretListener() {
        @Override
        public void caretPositionChanged(CaretEvent event) {
            caretListeners.forEach(l -> l.caretPositionChanged(event));
        }
    };
    /**
     * Only caret listeners can be added here; the platform multicaster also takes document,
     * selection and other editor listeners.
     */
    private final EditorEventMulticaster multicaster = (listener, parentDisposable) -> {
        caretListeners.add(listener);
        Disposer.register(parentDisposable, () -> caretListeners.remove(listener));
    };

    public static EditorFactory getInstance() {
        return ApplicationManager.getApplication().getService(EditorFactory.class);
    }

    public Editor createEditor(Document document, Project project) {
        return create(document, project, false);
    }

    /** A read-only editor. */
    public Editor createViewer(Document document, Project project) {
        return create(document, project, true);
    }

    private Editor create(Document document, Project project, boolean viewer) {
        EditorImpl editor = new EditorImpl(document, project, viewer);
        editor.getCaretModel().addCaretListener(caretForwarder);
        EditorFactoryEvent event = new EditorFactoryEvent(this, editor);
        listeners.forEach(l -> l.editorCreated(event));
        return editor;
    }

    public void releaseEditor(Editor editor) {
        ((EditorImpl) editor).release();
        EditorFactoryEvent event = new EditorFactoryEvent(this, editor);
        listeners.forEach(l -> l.editorReleased(event));
    }

    public void addEditorFactoryListener(EditorFactoryListener listener, Disposable parentDisposable) {
        listeners.add(listener);
        Disposer.register(parentDisposable, () -> listeners.remove(listener));
    }

    public EditorEventMulticaster getEventMulticaster() {
        return multicaster;
    }
}
