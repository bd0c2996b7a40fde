/*
 * Reruns the search through the controller whenever the search text changes; replace-field and
 * multiline changes are ignored.
 */
package app.editor.text;

import com.intellij.find.SearchReplaceComponent;

public final class SearchFieldListener implements SearchReplaceComponent.Listener {
    final FindController controller;

    SearchFieldListener(FindController controller) {
        this.controller = controller;
    }

    public void searchFieldDocumentChanged() {
        controller.onQueryChanged();
    }

    public void replaceFieldDocumentChanged() {
    }

    public void multilineStateChanged() {
    }
}
