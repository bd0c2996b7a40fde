/*
 * One search request: text, case, whole-word and regex flags, direction, result cap (0 = none) and a page range
 * whose ends are (page, offset) pairs; -1 as a page means no bound and -1 as an offset the whole page.
 */
package app.editor.text;

public final class FindModel implements Cloneable {
    private String searchText = "";
    private boolean forward;
    private boolean caseSensitive;
    private boolean wholeWord;
    private boolean regex;
    private boolean done;
    private int maxResults;
    private SelectionRange range = new SelectionRange();

    public FindModel() {
        range.setRange(-1, -1, -1, -1);
    }

    public FindModel withSearchText(String searchText) {
        this.searchText = searchText;
        return this;
    }

    public FindModel withForward(boolean forward) {
        this.forward = forward;
        return this;
    }

    public FindModel withCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
        return this;
    }

    public FindModel withWholeWord(boolean wholeWord) {
        this.wholeWord = wholeWord;
        return this;
    }

    public FindModel withRegex(boolean regex) {
        this.regex = regex;
        return this;
    }

    public FindModel withMaxResults(int maxResults) {
        this.maxResults = maxResults;
        return this;
    }

    public FindModel setRange(long startPage, int startOffset, long endPage, int endOffset) {
        range.setRange(startPage, startOffset, endPage, endOffset);
        return this;
    }

    public String getSearchText() {
        return searchText;
    }

    public boolean isForward() {
        return forward;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public boolean isWholeWord() {
        return wholeWord;
    }

    public boolean isRegex() {
        return regex;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public long getStartPage() {
        return range.getStart().getPosition();
    }

    public int getStartOffset() {
        return range.getStart().getCount();
    }

    public long getEndPage() {
        return range.getEnd().getPosition();
    }

    public int getEndOffset() {
        return range.getEnd().getCount();
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    /** True when a scan that found nothing already covered the whole file, so there is nothing to wrap around to. */
    public boolean isNotFound() {
        return done || (forward ? getStartPage() == -1 : getEndPage() == -1);
    }

    /** A copy with its own range, so changing the copy's range leaves this request alone. */
    public FindModel copy() throws CloneNotSupportedException {
        FindModel copy = (FindModel) clone();
        copy.range = new SelectionRange();
        copy.range.setRange(range.getStart(), range.getEnd());
        return copy;
    }
}
