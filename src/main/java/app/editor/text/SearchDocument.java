package app.editor.text;

/** A paged text to search: page count, pages by index (null if unavailable) and a name for the results. */
public interface SearchDocument {
    boolean isComplete();
    long getLength();
    PageData getPageAt(long page);
    String getName();
}
