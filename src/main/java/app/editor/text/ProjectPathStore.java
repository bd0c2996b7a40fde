/*
 * Keeps a per-project path setting. The value is read from and written to the project's
 * PropertiesComponent under a key decoded from keyData. When nothing non-blank is stored, it falls
 * back to a directory derived from the first module's first content root. The constructor computes
 * that fallback before reading the stored value, and storePath updates both the in-memory path and
 * the persisted property.
 */
package app.editor.text;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

import kotlin.text.StringsKt;

public final class ProjectPathStore {
    private final Project project;
    private final PropertiesComponent properties;
    /**
     * Fallback returned by readStoredPath; null when no module or content root is found.
     */
    private final String defaultPath;
    private String path;
    /**
     * Encoded form of the property key, decoded through ColorStyle.codec on every read and every
     * write.
     */
    private static final int[] keyData = {63, 40, 62, 56, 56, 18, 37, 4, 52, 6, 2, 19, 56, 8, 39, 4,
            39, 32, 63, 19, 72, 20, 68, 8, 56, 61, 56, 19, 56, 62, 62, 40,
            39, 38, 2, 55, 6, 6, 56, 64, 56, 19, 6, 36, 36, 8,
            52, 21, 52, 25, 68, 36, 23, 71, 39, 40, 68, 8, 62, 56
    };

    public ProjectPathStore(Project owner) {
        this.project = owner;
        this.properties = PropertiesComponent.getInstance(project);
        // Must run before readStoredPath, which returns defaultPath when nothing usable is stored.
        this.defaultPath = findContentRootPath();
        this.path = readStoredPath();
    }

    public final Project getProject() { return project; }
    public final String getPath() { return path; }
    public final void setPath(String p) { this.path = p; }

    public final String readStoredPath() {
        String stored = properties.getValue(ColorStyle.codec.decodeToString(keyData));
        CharSequence seq = (CharSequence) stored;
        // Null, empty and whitespace-only values all count as unset.
        boolean isEmpty = seq == null || seq.length() == 0 || kotlin.text.StringsKt.isBlank(seq);
        if (!isEmpty) {
            // Stored values are trimmed, so "  /tmp/out " comes back as "/tmp/out".
            return kotlin.text.StringsKt.trim((CharSequence) stored).toString();
        }
        return defaultPath;
    }

    public final void storePath(String value) {
        // Null is ignored, leaving both the field and the stored property as they were; non-null
        // values are stored untrimmed and trimmed only when read back.
        if (value == null) return;
        this.path = value;
        properties.setValue(ColorStyle.codec.decodeToString(keyData), value);
    }

    /**
     * Only the first module and its first content root are used. A root that is a regular file
     * yields its parent directory. A missing module or root, or any exception thrown while
     * checking the file, yields null.
     */
    private String findContentRootPath() {
        com.intellij.openapi.module.Module[] mods = ModuleManager.Companion.getInstance(project).getModules();
        if (mods.length == 0) return null;

        com.intellij.openapi.module.Module mod = mods[0];
        com.intellij.openapi.roots.ModuleRootManager mrm = ModuleRootManager.getInstance(mod);
        VirtualFile[] roots = mrm.getContentRoots();

        if (roots.length == 0) return null;

        String p = roots[0].getPath();
        try {
            java.io.File f = new java.io.File(p);
            if (f.isFile()) {
                return f.getParentFile().getPath();
            }
            return p;
        } catch (Throwable t) {
            return null;
        }
    }

    public static final int[] getKeyData() { return keyData; }
}
