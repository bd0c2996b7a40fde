/*
 * Pairs a controller with a file id, so that each PageData it receives is routed back through
 * onPageLoaded for that same file.
 */
package app.editor.text;

public final class ResultHandler implements ResultConsumer {
    final EditorHistoryController controller;
    final long fileId;

    ResultHandler(EditorHistoryController controller, long fileId) {
        this.controller = controller;
        this.fileId = fileId;
    }

    @Override
    public void onResult(PageData item) {

        EditorHistoryController.onPageLoaded(this.controller, this.fileId, item);

    }
}
