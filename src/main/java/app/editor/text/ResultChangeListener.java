/*
 * Receives the page a session reports after a change, plus whether the
 * file grew.
 */
package app.editor.text;

public interface ResultChangeListener {
    void onResultChanged(PageData result, boolean grew);
}
