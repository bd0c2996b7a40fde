/*
 * Wraps an AnAction so that update and actionPerformed go to subclass hooks when the event
 * resolves to a PreviewEditor, and to the wrapped action otherwise. Answers about injected
 * context, dumb awareness and toString come from the wrapped action, so in every other respect the
 * wrapper presents as that action.
 */
package app.editor.text;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

public abstract class BulkAwareAction extends AnAction {
    private final AnAction delegate;

    @Override
    public void update(AnActionEvent e) {
        // The lookup is made from the event each time, and update and actionPerformed each repeat
        // it on their own.
        PreviewEditor previewEditor = PreviewEditorLookup.resolver.getPreviewEditor(e);
        if (previewEditor != null) {
            this.updateWith(e, previewEditor);
        } else {
            this.delegate.update(e);
        }

    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        PreviewEditor previewEditor = PreviewEditorLookup.resolver.getPreviewEditor(e);
        if (previewEditor != null) {
            this.performWith(e, previewEditor);
        } else {
            this.delegate.actionPerformed(e);
        }

    }

    public abstract void updateWith(AnActionEvent anActionEvent, PreviewEditor previewEditor);

    public abstract void performWith(AnActionEvent anActionEvent, PreviewEditor previewEditor);

    @Override
    public void setInjectedContext(boolean worksInInjected) {
        // The flag is stored only on the delegate, which matches isInInjectedContext reading it
        // back from there.
        this.delegate.setInjectedContext(worksInInjected);
    }

    @Override
    public boolean isInInjectedContext() {
        return this.delegate.isInInjectedContext();
    }

    @Override
    public boolean isDumbAware() {
        return this.delegate.isDumbAware();
    }

    @Override
    public String toString() {
        return this.delegate.toString();
    }

    public final AnAction getDelegate() {
        return this.delegate;
    }

    public BulkAwareAction(AnAction delegate) {
        super();
        this.delegate = delegate;
        // copyFrom takes over the delegate's template presentation and shortcuts, so the wrapper
        // shows the same text, icon and key bindings. It needs delegate already assigned, which
        // the line before ensures.
        this.copyFrom(this.delegate);
    }
}
