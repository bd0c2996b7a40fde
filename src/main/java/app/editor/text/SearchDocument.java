/*
 * A paged text to search: page count, pages by index (null if unavailable) and a name for the
 * results.
 */
package app.editor.text;

public interface SearchDocument {
    boolean isClosed();
    long getLength();
    PageData getPageAt(long page);
    String getName();
}
