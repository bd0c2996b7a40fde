/*
 * Adapts a FileSearchSession to SearchDocument by forwarding completeness, page count and page
 * lookup to the session. The name comes from the session's getCharsetName, which returns the
 * buffer's file name.
 */
package app.editor.text;

public final class SessionAdapter implements SearchDocument {
    final FileSearchSession session;

    SessionAdapter(FileSearchSession session) {
        this.session = session;
    }

    @Override
    public boolean isComplete() {
        return session.isLoaded();
    }

    @Override
    public long getLength() {
        return session.getLength();
    }

    @Override
    public PageData getPageAt(long page) {
        return session.getResult(page);
    }

    @Override
    public String getName() {
        return session.getCharsetName();
    }
}
