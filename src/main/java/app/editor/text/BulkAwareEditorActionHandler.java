/*
 * Subclasses supply only executeOn and isEnabledOn. The PreviewEditor lookup through
 * PreviewEditorLookup and the fallback to the wrapped handler are shared here, and execution and
 * enablement make the same choice, so the two agree for a given editor.
 */
package app.editor.text;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;

// Runs on the preview editor when there is one, otherwise delegates to the next handler.
public abstract class BulkAwareEditorActionHandler extends EditorActionHandler {
    private final EditorActionHandler nextHandler;

    protected void doExecute(Editor editor, Caret caret, DataContext dataContext) {
        // The lookup is repeated on every call rather than cached, so the choice follows the
        // editor's current state.
        PreviewEditor previewEditor = PreviewEditorLookup.resolver.getPreviewEditor(editor);
        if (previewEditor != null) {
            this.executeOn(previewEditor, editor, caret, dataContext);
        } else {
            EditorActionHandler handler = this.nextHandler;
            // With neither a preview editor nor a wrapped handler, execution does nothing.
            if (handler != null) {
                handler.execute(editor, caret, dataContext);
            }
        }

    }

    protected boolean isEnabledForCaret(Editor editor, Caret caret, DataContext dataContext) {
        PreviewEditor previewEditor = PreviewEditorLookup.resolver.getPreviewEditor(editor);
        // This makes the same choice as doExecute. With a preview editor the subclass decides;
        // otherwise the wrapped handler decides, and a null wrapped handler means disabled.
        return previewEditor != null ? this.isEnabledOn(previewEditor, editor, caret, dataContext) : (this.nextHandler != null ? this.nextHandler.isEnabled(editor, caret, dataContext) : false);
    }

    /**
     * Receives the preview editor along with the original editor, caret and context, so an
     * implementation can use any of them.
     */
    public abstract void executeOn(PreviewEditor previewEditor, Editor editor, Caret caret, DataContext dataContext);

    public abstract boolean isEnabledOn(PreviewEditor previewEditor, Editor editor, Caret caret, DataContext dataContext);

    public BulkAwareEditorActionHandler(EditorActionHandler nextHandler) {
        super();
        this.nextHandler = nextHandler;
    }

    public final EditorActionHandler getNextHandler() {
        return this.nextHandler;
    }
}
