/*
 * Abstracts a file together with its editor, its full text and whether a given charset can be used
 * for it.
 */
package app.editor.text;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.charset.Charset;

public interface EditorFileSource {
    VirtualFile getFile();
    Editor getEditor();
    boolean supportsCharset(Charset charset);
    String getText();
}
