/*
 * Serves a file's text page by page from a PagedTextFile. getResult loads pages under a lock and
 * keeps the three most recently returned pages in an evicting queue, dropping cached entries whose
 * last-page state no longer matches; changeCharset empties that queue. fetchResultAsync runs the
 * same lookup on a single sequential pooled executor and passes the result to a callback. The
 * constructor also schedules a ChangeCheckTask on an Alarm owned by the session, and
 * notifyListeners pushes the current last page to every registered listener.
 */
package app.editor.text;

import com.google.common.collect.EvictingQueue;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Alarm;
import com.intellij.util.concurrency.SequentialTaskExecutor;
import com.intellij.util.containers.ContainerUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.ReentrantLock;

public final class FileSearchSession implements SearchSession {
    /**
     * Name of the sequential executor, decoded once from the int array in the static block.
     */
    private static final String executorName;
    private static final int cacheSize = 3;

    private final VirtualFile file;
    private final Logger logger;
    private final PagedTextFile buffer;
    /**
     * Guava EvictingQueue of PageData capped at three entries; adding a fourth removes the oldest.
     */
    private final Queue<PageData> recentResults;
    /**
     * Lock-free copy-on-write list, so notifyListeners iterates over a snapshot while listeners
     * may be added from other threads.
     */
    private final List listeners;
    /**
     * Guards recentResults and the buffer's charset changes and page loads, because getResult runs
     * both on calling threads and on the executor.
     */
    private final ReentrantLock lock;
    /**
     * Runs one task at a time in submission order, so async page requests complete in the order
     * they were made.
     */
    private final ExecutorService executor;

    static {
        TextCodec codec = ColorStyle.codec;
        int[] keyData = {26, 34, 56, 26, 68, 58, 68, 55, 33, 2, 62, 32, 39, 25, 23, 33, 68, 56, 2, 38,
                56, 25, 52, 33, 68, 56, 63, 8, 55, 2, 37, 1, 37, 25, 68, 4, 6, 39,
                36, 4, 23, 36, 58, 2, 6, 18, 6, 4, 68, 40, 62, 57, 23, 25,
                39, 7, 52, 33, 21, 2, 52, 17, 56, 25, 37, 38, 63, 4, 55, 2,
                72, 68, 62, 65, 39, 4, 68, 62, 52, 73, 62, 8, 2, 19, 62, 36};
        executorName = codec.decodeToString(keyData);
    }

    public FileSearchSession(VirtualFile file, int pageSize, int lookahead) {
        this.file = file;
        this.logger = Logger.getInstance(FileSearchSession.class);
        this.listeners = ContainerUtil.createLockFreeCopyOnWriteList();
        this.lock = new ReentrantLock();
        this.executor = SequentialTaskExecutor.createSequentialApplicationPoolExecutor(executorName);

        // For files outside the local file system, the text is taken from the editor stored under
        // PreviewEditor's key; local files pass null to PagedTextFile.
        String editorText = null;
        if (!this.file.isInLocalFileSystem()) {
            Editor editor = this.file.getUserData(PreviewEditor.Companion.getEditorKey());
            if (editor != null) {
                Document doc = editor.getDocument();
                if (doc != null) {
                    editorText = doc.getText();
                }
            }
        }

        this.buffer = new PagedTextFile(pageSize, lookahead, this.file, editorText);
        this.recentResults = EvictingQueue.create(cacheSize);
        // Called last, once all fields are set, because the scheduled task receives this session.
        this.scheduleRefresh();
    }

    @Override
    public boolean isClosed() {
        return buffer.isClosed();
    }

    @Override
    public void changeCharset(Charset charset) {
        lock.lock();
        try {
            // Cached pages were decoded with the previous charset, so they are discarded before
            // the charset changes.
            recentResults.clear();
            buffer.setCharset(charset);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void dispose() {
        try {
            buffer.close();
        } catch (IOException e) {
            logger.warn(e);
        }
    }

    @Override
    public String getCharsetName() {
        return buffer.getCharsetName();
    }

    @Override
    public long getLength() {
        return buffer.getPageCount();
    }

    @Override
    public int getSize() {
        return buffer.getPageSize();
    }

    @Override
    public PageData getResult(long page) {
        lock.lock();
        // Negative page numbers are treated as page 0; for example, when notifyListeners asks for
        // page -1 on a file with no pages.
        long normalized = page < 0 ? 0 : page;
        try {
            // With 5 pages, page 4 is last and pages 0 to 3 are not; this flag decides whether a
            // cached entry can still be used.
            boolean isLast = normalized == buffer.getPageCount() - 1;
            PageData cached = null;
            Iterator it = recentResults.iterator();
            while (it.hasNext()) {
                PageData item = (PageData) it.next();
                if (item.getPosition() == normalized) {
                    // An entry whose isLast() differs from the current last-page flag is
                    // stale. For instance, page 4 cached while it was last, before the file grew
                    // to 6 pages, is removed and the page is reloaded.
                    if (item.isLast() == isLast) {
                        cached = item;
                        break;
                    } else {
                        it.remove();
                    }
                }
            }
            if (cached != null) {
                // A reused entry is refreshed with the current position and flag before being
                // returned.
                cached.update(normalized, isLast);
                return cached;
            }
            String loaded = buffer.loadPage(normalized);
            if (loaded == null) {
                // A null from loadPage goes straight back to the caller and nothing is cached.
                return null;
            }
            PageData newData = new PageData(loaded, normalized, isLast);
            // Adding to a full queue evicts the oldest of the three cached pages.
            recentResults.add(newData);
            return newData;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean hasBom() {
        VirtualFile vf = buffer.getFile();
        if (vf.getBOM() != null) {
            byte[] bom = vf.getBOM();
            // True only when the file reports a non-null, non-empty byte order mark.
            return bom != null && !(bom.length == 0);
        }
        return false;
    }

    @Override
    public String getFileName() {
        return buffer.getFileName();
    }

    @Override
    public SearchDocument createSource() {
        return new SessionAdapter(this);
    }

    @Override
    public void fetchResultAsync(long page, ResultConsumer callback) {
        // The callback runs on the executor thread, not on the caller's thread.
        executor.execute(() -> fetchResultTask(this, page, callback));
    }

    @Override
    public void addListener(ResultChangeListener listener) {
        listeners.add(listener);
    }

    final void notifyListeners(boolean grew) {
        try {
            // page loading may throw an undeclared IOException
            if (false) {
                throw new IOException();
            }
            // Always reports the last page, whichever page changed.
            long position = getLength() - 1;
            PageData result = getResult(position);
            for (ResultChangeListener listener : (List<ResultChangeListener>) listeners) {
                listener.onResultChanged(result, grew);
            }
        } catch (IOException e) {
            logger.warn(e);
        }
    }

    private final void scheduleRefresh() {
        // The alarm is registered with this session as its parent, so it is disposed along with
        // the session; the first check runs after 10 ms on a pooled thread.
        Alarm alarm = new Alarm(Alarm.ThreadToUse.POOLED_THREAD, this);
        alarm.addRequest(new ChangeCheckTask(this, alarm), 10);
    }

    private static void fetchResultTask(FileSearchSession session, long page, ResultConsumer callback) {
        try {
            // page loading may throw an undeclared IOException
            if (false) {
                throw new IOException();
            }
            PageData result = session.getResult(page);
            // A null result from getResult is passed to the callback unchanged, as is the null
            // sent after a logged IOException.
            callback.onResult(result);
        } catch (IOException e) {
            session.logger.warn(e);
            callback.onResult(null);
        }
    }

    /**
     * Accessors that give other classes in the package access to the session's private state,
     * including the lock, the cache and the buffer.
     */
    public static String getExecutorName() { return executorName; }
    public Logger getLogger() { return logger; }
    public ReentrantLock getLock() { return lock; }
    public Queue<PageData> getRecentResults() { return recentResults; }
    public PagedTextFile getBuffer() { return buffer; }
    public VirtualFile getFile() { return file; }
}
