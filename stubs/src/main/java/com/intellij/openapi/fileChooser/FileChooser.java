// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import java.awt.KeyboardFocusManager;
import java.util.function.Consumer;
import javax.swing.JFileChooser;

/** Lets the user pick one file or folder from the local disk; the callback hears only of an approved pick. */
public final class FileChooser {
    private FileChooser() {
    }

    public static void chooseFile(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect,
                                  Consumer<? super VirtualFile> callback) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(descriptor.chooseFolders
                ? descriptor.chooseFiles ? JFileChooser.FILES_AND_DIRECTORIES : JFileChooser.DIRECTORIES_ONLY
                : JFileChooser.FILES_ONLY);
        if (toSelect != null) {
            chooser.setSelectedFile(VfsUtilCore.virtualToIoFile(toSelect));
        }
        if (chooser.showOpenDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow())
                == JFileChooser.APPROVE_OPTION) {
            VirtualFile chosen = VfsUtil.findFileByIoFile(chooser.getSelectedFile(), true);
            if (chosen != null) {
                callback.accept(chosen);
            }
        }
    }
}
