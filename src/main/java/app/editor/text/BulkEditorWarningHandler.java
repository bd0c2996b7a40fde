/*
 * Stands in for an editor action that must not act on a PreviewEditor. When one is present the
 * action reports itself disabled, and if it is run anyway a warning is logged and nothing else
 * happens. Without a preview editor, the base class passes everything to the wrapped handler
 * unchanged. The warning text and the logger are static and shared by all instances.
 */
package app.editor.text;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;

public final class BulkEditorWarningHandler extends BulkAwareEditorActionHandler {
    private static final String message;
    private static final Logger log;

    @Override
    public void executeOn(PreviewEditor previewEditor, Editor editor, Caret caret, DataContext dataContext) {
        // The handler's own toString is appended to the message, so the log names which instance
        // was called; the editor is left untouched.
        log.warn(message + this);
    }

    @Override
    public boolean isEnabledOn(PreviewEditor previewEditor, Editor editor, Caret caret, DataContext dataContext) {
        // Always false, so with a preview editor present the action is disabled and executeOn is
        // reached only if something runs it regardless.
        return false;
    }

    public static final String getMessage() {
        return message;
    }

    public static final Logger getLog() {
        return log;
    }

    // The warning text is stored encoded.
    static {
        TextCodec codec = ColorStyle.codec;
        int[] encoded = new int[]{52, 24, 42, 34, 72, 26, 68, 58, 63, 55, 9, 2, 23, 32, 52, 25, 56, 33, 63, 56, 2, 38, 39, 25, 37, 33, 52, 56, 39, 8, 37, 4, 37, 36, 33, 2, 52, 68, 56, 57, 23, 25, 72, 8, 36, 19, 68, 36, 28, 2, 63, 58, 63, 73, 6, 3, 63, 20, 39, 31, 23, 20, 62, 8, 62, 4, 39, 6, 2, 54, 55, 2, 58, 29, 72, 40, 36, 38, 23, 38, 72, 4, 2, 57, 26, 2, 2, 62, 56, 19, 36, 57, 63, 4, 3, 5, 42, 2, 39, 8, 62, 56, 72, 40, 68, 8, 26, 2, 6, 20, 52, 56, 2, 19, 39, 73, 36, 38, 37, 57, 62, 7, 55, 4, 36, 8, 51, 2, 6, 3, 56, 4, 33, 2, 23, 62, 62, 40, 39, 38, 6, 38, 68, 4, 52, 57, 54, 38, 38, 2, 36, 8, 2, 19, 63, 58, 39, 8, 56, 36, 23, 25, 52, 7, 63, 33, 21, 49, 55, 33, 3, 9};
        message = codec.decodeToString(encoded);
        // The logger is keyed by this class, so its output falls under this class's logging
        // category.
        log = Logger.getInstance(BulkEditorWarningHandler.class);
    }

    public BulkEditorWarningHandler(EditorActionHandler nextHandler) {
        super(nextHandler);
    }
}
