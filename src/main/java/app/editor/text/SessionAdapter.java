/*
 * Adapts a FileSearchSession to SearchDocument by forwarding its closed state, page count,
 * page lookup and file name to the session.
 */
package app.editor.text;

public final class SessionAdapter implements SearchDocument {
    final FileSearchSession session;

    SessionAdapter(FileSearchSession session) {
        this.session = session;
    }

    @Override
    public boolean isClosed() {
        return session.isClosed();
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
        return session.getFileName();
    }
}
