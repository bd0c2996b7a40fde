/*
 * The find-all scan: walks every page of the model's range in its direction and collects the matches in position
 * order, up to the model's cap (0 = all). After each page that added matches, and once at the end, it calls the
 * listener on its own thread. It stops at the next page after cancel.
 */
package app.editor.text;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LoadTask extends SearchTask {
    private final Runnable listener;
    private volatile List<FindMatch> results = Collections.emptyList();
    private volatile boolean truncated;

    public LoadTask(FindModel model, Project project, SearchDocument document, Runnable listener) {
        super(model, project, document);
        this.listener = listener;
    }

    /** The matches collected so far, in position order. */
    public List<FindMatch> getResults() {
        return results;
    }

    /** True when the scan stopped at the cap rather than at the end of its range. */
    public boolean isTruncated() {
        return truncated;
    }

    @Override
    public void run() {
        try {
            super.run();
        } finally {
            if (listener != null) {
                listener.run();
            }
        }
    }

    @Override
    protected void execute() {
        FindModel model = getModel();
        SearchDocument document = getDocument();
        PageMatcher matcher = prepare(model, getProject());
        int width = contextWidth(model);
        int max = model.getMaxResults();
        boolean forward = model.isForward();
        ArrayList<FindMatch> collected = new ArrayList<>();
        long count = document.getLength();
        long first = startIndex(count, model);
        if (isOutOfRange(first, count, model)) {
            return;
        }
        String previous = pageText(first - 1, count);
        String current = pageText(first, count);
        String next = pageText(first + 1, count);
        for (long index = first; !isOutOfRange(index, count, model) && !isCancelled(); index += forward ? 1 : -1) {
            if (forward && index != first) {
                previous = current;
                current = next;
                next = pageText(index + 1, count);
            } else if (!forward && index != first) {
                next = current;
                current = previous;
                previous = pageText(index - 1, count);
            }
            matcher.searchPage(index, lastCharOf(previous), current, tailWindow(next, width),
                firstCharOf(next, width));
            ArrayList<FindMatch> page = new ArrayList<>();
            for (FindMatch match : matcher.getResults()) {
                if (inRange(match, model)) {
                    page.add(match);
                }
            }
            if (page.isEmpty()) {
                continue;
            }
            collected.addAll(forward ? collected.size() : 0, page);
            if (max > 0 && collected.size() >= max) {
                truncated = collected.size() > max || !isOutOfRange(index + (forward ? 1 : -1), count, model);
                results = forward ? new ArrayList<>(collected.subList(0, max))
                    : new ArrayList<>(collected.subList(collected.size() - max, collected.size()));
                return;
            }
            results = new ArrayList<>(collected);
            if (listener != null) {
                listener.run();
            }
        }
    }

    private String pageText(long index, long count) {
        return index >= 0 && index < count ? getDocument().getPageAt(index).getText() : "";
    }

    /** Whether a match lies after the range's start and before its end; an offset of -1 takes the whole page. */
    private static boolean inRange(FindMatch match, FindModel model) {
        FindPosition start = match.getStart();
        FindPosition end = match.getEnd();
        if (model.getStartOffset() != -1 && start.getPosition() == model.getStartPage()
            && start.getCount() < model.getStartOffset()) {
            return false;
        }
        return model.getEndOffset() == -1 || end.getPosition() < model.getEndPage()
            || end.getPosition() == model.getEndPage() && end.getCount() <= model.getEndOffset();
    }
}
