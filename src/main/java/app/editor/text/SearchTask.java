/*
 * A search over a SearchDocument that runs once on a pooled thread. It counts as running until execute returns;
 * cancel only asks it to stop. The helpers walk pages within a FindModel range and build the page matcher.
 */
package app.editor.text;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class SearchTask implements Runnable {
    /** How much of the next page a regular expression match may run into. */
    static final int REGEX_CONTEXT = 256;
    private static final int LINE_CONTEXT = 60;

    private final FindModel model;
    private final Project project;
    private final SearchDocument document;
    private volatile boolean cancelled;
    private volatile boolean finished;

    protected SearchTask(FindModel model, Project project, SearchDocument document) {
        this.model = model;
        this.project = project;
        this.document = document;
    }

    protected abstract void execute();

    @Override
    public void run() {
        try {
            execute();
        } finally {
            finished = true;
        }
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isCancelRequested() {
        return cancelled;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isDone() {
        return finished;
    }

    public FindModel getModel() {
        return model;
    }

    public Project getProject() {
        return project;
    }

    public SearchDocument getDocument() {
        return document;
    }

    protected PageMatcher prepare(FindModel model, Project project) {
        String text = model.isRegex() ? model.getSearchText() : Pattern.quote(model.getSearchText());
        int flags = model.isCaseSensitive() ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        return new PageMatcher(Pattern.compile(text, flags), model.isWholeWord(), document.getName());
    }

    protected int contextWidth(FindModel model) {
        return model.isRegex() ? REGEX_CONTEXT : Math.max(model.getSearchText().length() - 1, 0);
    }

    protected long startIndex(long pageCount, FindModel model) {
        if (model.isForward()) {
            return model.getStartPage() == -1 ? 0 : model.getStartPage();
        }
        return model.getEndPage() == -1 ? pageCount - 1 : model.getEndPage();
    }

    protected boolean isOutOfRange(long index, long pageCount, FindModel model) {
        if (index < 0 || index >= pageCount) {
            return true;
        }
        return model.isForward()
            ? model.getEndPage() != -1 && index > model.getEndPage()
            : model.getStartPage() != -1 && index < model.getStartPage();
    }

    /** The last page the scan covered, given the first index past the range. */
    protected long resolveIndex(long index, FindModel model) {
        return model.isForward() ? index - 1 : index + 1;
    }

    protected String tailWindow(String next, int n) {
        return next.substring(0, Math.min(n, next.length()));
    }

    /** The last character of the previous page, or -1 for none. */
    protected int lastCharOf(String prev) {
        return prev.isEmpty() ? -1 : prev.charAt(prev.length() - 1);
    }

    /** The character of the next page just after the window of n characters, or -1 for none. */
    protected int firstCharOf(String next, int n) {
        return n < next.length() ? next.charAt(n) : -1;
    }

    /** Finds the matches that start on one page; results hold those of the latest page only. */
    public static final class PageMatcher {
        private final Pattern pattern;
        private final boolean wholeWord;
        private final String fileName;
        private ArrayList<FindMatch> results = new ArrayList<>();

        PageMatcher(Pattern pattern, boolean wholeWord, String fileName) {
            this.pattern = pattern;
            this.wholeWord = wholeWord;
            this.fileName = fileName;
        }

        /**
         * Searches pageText followed by suffix, the start of the next page, so that matches may end on the next
         * page. prevChar and nextChar are the characters around that text (-1 for none), for the whole-word test.
         */
        public void searchPage(long page, int prevChar, String pageText, String suffix, int nextChar) {
            ArrayList<FindMatch> found = new ArrayList<>();
            String text = pageText + suffix;
            int length = pageText.length();
            Matcher matcher = pattern.matcher(text);
            int from = 0;
            while (from <= length && matcher.find(from)) {
                int start = matcher.start();
                int end = matcher.end();
                if (start >= length) {
                    break;
                }
                if (end == start || wholeWord && !isWholeWord(text, start, end, prevChar, nextChar)) {
                    from = start + 1;
                    continue;
                }
                long endPage = end > length ? page + 1 : page;
                int endOffset = end > length ? end - length : end;
                found.add(new FindMatch(page, start, endPage, endOffset, lineBefore(text, start), lineAfter(text, start),
                    fileName));
                from = end;
            }
            results = found;
        }

        public ArrayList<FindMatch> getResults() {
            return results;
        }

        private static boolean isWholeWord(String text, int start, int end, int prevChar, int nextChar) {
            int before = start > 0 ? text.charAt(start - 1) : prevChar;
            int after = end < text.length() ? text.charAt(end) : nextChar;
            return !(isWordChar(before) && isWordChar(text.charAt(start)))
                && !(isWordChar(after) && isWordChar(text.charAt(end - 1)));
        }

        private static boolean isWordChar(int c) {
            return c >= 0 && (Character.isLetterOrDigit(c) || c == '_');
        }

        private static String lineBefore(String text, int start) {
            int from = Math.max(text.lastIndexOf('\n', start - 1) + 1, start - LINE_CONTEXT);
            return text.substring(from, start);
        }

        private static String lineAfter(String text, int start) {
            int to = text.indexOf('\n', start);
            to = Math.min(to < 0 ? text.length() : to, start + LINE_CONTEXT);
            return text.substring(start, to);
        }
    }
}
