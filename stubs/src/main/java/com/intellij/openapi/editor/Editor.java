// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;
import java.awt.Point;
import javax.swing.JComponent;

public interface Editor extends UserDataHolder {
    Document getDocument();

    Project getProject();

    /** The file of the document, or null. */
    VirtualFile getVirtualFile();

    boolean isViewer();

    boolean isDisposed();

    CaretModel getCaretModel();

    SelectionModel getSelectionModel();

    FoldingModel getFoldingModel();

    MarkupModel getMarkupModel();

    /** The whole editor: header and scrolled content. */
    JComponent getComponent();

    /** The text component. */
    JComponent getContentComponent();

    JComponent getHeaderComponent();

    void setHeaderComponent(JComponent header);

    /** The top-left point of the character at the offset, in content coordinates. */
    Point offsetToXY(int offset);
}
