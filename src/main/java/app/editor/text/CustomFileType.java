/*
 * File type whose name, description, default extension and icon are all read from
 * AnsiDetector.instance on each call. It always reports text and writable, and its null getCharset
 * leaves charset choice to the platform.
 */
package app.editor.text;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;

public final class CustomFileType implements FileType {
   public static final CustomFileType INSTANCE = new CustomFileType();

   /**
    * The constructor is private, so only code inside this class can create an instance.
    */
   private CustomFileType() {
   }

   public String getName() {
      return AnsiDetector.instance.getEscapeMarker();
   }

   public String getDescription() {
      return AnsiDetector.instance.getFooterText();
   }

   public String getDefaultExtension() {
      return AnsiDetector.instance.getIconPath();
   }

   public Icon getIcon() {
      return AnsiDetector.instance.getIcon();
   }

   @Override
   public boolean isBinary() {
      return false;
   }

   public boolean isReadOnly() {
      return false;
   }

   public String getCharset(VirtualFile file, byte[] content) {
      return null;
   }
}
