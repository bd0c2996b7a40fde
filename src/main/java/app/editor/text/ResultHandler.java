/*
 * Pairs a controller with a requested page, so that the PageData it receives is routed back through
 * onPageLoaded for that page.
 */
package app.editor.text;

public final class ResultHandler implements ResultConsumer {
    final EditorHistoryController controller;
    final long page;

    ResultHandler(EditorHistoryController controller, long page) {
        this.controller = controller;
        this.page = page;
    }

    @Override
    public void onResult(PageData item) {

        EditorHistoryController.onPageLoaded(this.controller, this.page, item);

    }
}
