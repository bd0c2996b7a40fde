// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Files of the disk; one VirtualFile per path, so user data stays with the file. */
public final class LocalFileSystem {
    private static final LocalFileSystem INSTANCE = new LocalFileSystem();
    private static final byte[][] BOMS = {{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, {(byte) 0xFE, (byte) 0xFF}, {(byte) 0xFF, (byte) 0xFE}};

    private final Map<String, VirtualFile> files = new ConcurrentHashMap<>();

    public static LocalFileSystem getInstance() {
        return INSTANCE;
    }

    /** The file, or null when it does not exist. */
    public VirtualFile findFileByIoFile(File file) {
        File absolute = file.getAbsoluteFile().toPath().normalize().toFile();
        // This stub checks the disk on every call, while the platform's lookup does no refresh and
        // can miss a file created since its last scan.
        return absolute.exists() ? files.computeIfAbsent(absolute.getPath(), p -> new Local(absolute)) : null;
    }

    private static final class Local extends VirtualFile {
        private final File file;

        Local(File file) {
            this.file = file;
        }

        @Override
        public String getName() {
            return file.getName();
        }

        @Override
        public String getPath() {
            return file.getPath().replace(File.separatorChar, '/');
        }

        @Override
        public boolean isDirectory() {
            return file.isDirectory();
        }

        @Override
        public VirtualFile getParent() {
            File parent = file.getParentFile();
            return parent == null ? null : INSTANCE.findFileByIoFile(parent);
        }

        @Override
        public long getLength() {
            return file.length();
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return new FileInputStream(file);
        }

        @Override
        public boolean exists() {
            return file.exists();
        }

        @Override
        public byte[] getBOM() {
            if (file.isDirectory()) {
                return null;
            }
            try (InputStream in = getInputStream()) {
                byte[] head = in.readNBytes(3);
                for (byte[] bom : BOMS) {
                    if (head.length >= bom.length && Arrays.equals(Arrays.copyOf(head, bom.length), bom)) {
                        return bom.clone();
                    }
                }
                return null;
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        public boolean isInLocalFileSystem() {
            return true;
        }
    }
}
