/*
 * Paged view of a file's text with a switchable charset, synchronous and callback-based page
 * access, and change listeners; being Disposable, it releases its resources when disposed.
 */
package app.editor.text;

import com.intellij.openapi.Disposable;

import java.nio.charset.Charset;

public interface SearchSession extends Disposable {
    boolean isClosed();
    void changeCharset(Charset charset);
    String getCharsetName();
    long getLength();
    int getSize();
    PageData getResult(long page);
    boolean hasBom();
    String getFileName();
    SearchDocument createSource();
    void fetchResultAsync(long page, ResultConsumer callback);
    void addListener(ResultChangeListener listener);
}
