// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import java.io.File;

/** The modules of a project: one, whose content root is the project's folder. */
public class ModuleManager {
    /** Reached from Java as a Kotlin companion: {@code ModuleManager.Companion.getInstance(project)}. */
    public static final Companion Companion = new Companion();

    private final Module[] modules;

    public ModuleManager(File contentRoot) {
        VirtualFile root = LocalFileSystem.getInstance().findFileByIoFile(contentRoot);
        Module module = () -> root == null ? new VirtualFile[0] : new VirtualFile[]{root};
        modules = new Module[]{module};
    }

    public Module[] getModules() {
        return modules;
    }

    public static final class Companion {
        private Companion() {
        }

        public ModuleManager getInstance(Project project) {
            return project.getService(ModuleManager.class);
        }
    }
}
