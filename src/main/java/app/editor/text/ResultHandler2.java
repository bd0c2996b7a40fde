/*
 * Single-method callback that receives one PageData result.
 */
package app.editor.text;

public interface ResultHandler2 {
    void onResult(PageData result);
}
