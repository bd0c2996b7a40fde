// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

public final class ModuleRootManager {
    private final Module module;

    private ModuleRootManager(Module module) {
        this.module = module;
    }

    /**
     * This stub makes a new object on every call; the platform returns the module's one shared
     * instance.
     */
    public static ModuleRootManager getInstance(Module module) {
        return new ModuleRootManager(module);
    }

    public VirtualFile[] getContentRoots() {
        return module.getContentRoots();
    }
}
