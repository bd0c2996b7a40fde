/*
 * Holds one shared EditorResolver instance in its static Companion field.
 */
package app.editor.text;

public final class ConstantsHolder {
   public static final EditorResolver Companion = new EditorResolver(null);
}
