// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.Topic;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.swing.Icon;

/**
 * File types by extension. A file whose extension is not registered is text when it starts with a byte order mark
 * or its first kilobyte holds no zero byte. Registration: {@link #registerFileType}, which tells FileTypeListener subscribers.
 */
public class FileTypeManager {
    /** Application topic: file types were added or changed. */
    public static final Topic<FileTypeListener> TOPIC = Topic.create("FileTypeListener", FileTypeListener.class);

    private static final FileType PLAIN_TEXT = new BuiltIn("PLAIN_TEXT", "Text", "txt", false);
    private static final FileType UNKNOWN = new BuiltIn("UNKNOWN", "Unknown", "", true);

    private final Map<String, FileType> byExtension = new ConcurrentHashMap<>(Map.of("txt", PLAIN_TEXT));

    public static FileTypeManager getInstance() {
        return ApplicationManager.getApplication().getService(FileTypeManager.class);
    }

    public void registerFileType(FileType type, String... extensions) {
        FileTypeEvent event = new FileTypeEvent(this);
        FileTypeListener publisher = ApplicationManager.getApplication().getMessageBus().syncPublisher(TOPIC);
        publisher.beforeFileTypesChanged(event);
        for (String extension : extensions) {
            byExtension.put(extension.toLowerCase(Locale.ROOT), type);
        }
        publisher.fileTypesChanged(event);
    }

    public FileType getFileTypeByFile(VirtualFile file) {
        if (file.isDirectory()) {
            return UNKNOWN;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        FileType type = dot < 0 ? null : byExtension.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        if (type != null) {
            return type;
        }
        if (file.getBOM() != null) {
            return PLAIN_TEXT;
        }
        try (InputStream in = file.getInputStream()) {
            for (byte b : in.readNBytes(1024)) {
                if (b == 0) {
                    return UNKNOWN;
                }
            }
            return PLAIN_TEXT;
        } catch (IOException e) {
            return UNKNOWN;
        }
    }

    private static final class BuiltIn implements FileType {
        private final String name;
        private final String description;
        private final String extension;
        private final boolean binary;

        BuiltIn(String name, String description, String extension, boolean binary) {
            this.name = name;
            this.description = description;
            this.extension = extension;
            this.binary = binary;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public String getDefaultExtension() {
            return extension;
        }

        @Override
        public Icon getIcon() {
            // The built-in Text and Unknown types have no icon here, while the platform's
            // plain-text and unknown file types come with icons.
            return null;
        }

        @Override
        public boolean isBinary() {
            return binary;
        }
    }
}
