/*
 * Single-method callback that receives one PageData result.
 */
package app.editor.text;

public interface ResultConsumer {
    void onResult(PageData result);
}
