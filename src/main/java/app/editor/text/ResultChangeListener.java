/*
 * Receives the page a session reports after a change, plus a boolean flag supplied by the
 * notifier.
 */
package app.editor.text;

public interface ResultChangeListener {
    void onResultChanged(PageData result, boolean isOld);
}
