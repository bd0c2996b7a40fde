/*
 * Holds one shared EditorResolver instance in its static resolver field.
 */
package app.editor.text;

public final class PreviewEditorLookup {
   public static final EditorResolver resolver = new EditorResolver();
}
