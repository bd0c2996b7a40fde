// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.fileChooser;

/** What a file chooser lets the user pick. */
public class FileChooserDescriptor {
    final boolean chooseFiles;
    final boolean chooseFolders;

    FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders) {
        this.chooseFiles = chooseFiles;
        this.chooseFolders = chooseFolders;
    }
}
