/*
 * Contract for the find bar UI: showing and hiding it, giving access to its search component and
 * options, selecting a range of offsets, computing matches within one page's data, and reporting
 * whether it is searching or in replace mode.
 */
package app.editor.text;

import com.intellij.find.SearchReplaceComponent;
import com.intellij.openapi.editor.event.CaretEvent;

import java.util.List;

public interface SearchView {
    void show();
    SearchReplaceComponent getSearchComponent();
    ContinuousSearch getOptions();
    void hide();
    PreviewEditor getKeys();
    void selectRange(long start, long end, boolean requestFocus);
    void setMultiline(boolean multiline);
    void update();
    String getStatusMessage();
    void clear();
    void refresh();
    void onCaretChanged(CaretEvent ev);
    void requestFocus2();
    List findMatches(PageData data);
    boolean isSearching();
    boolean isReplaceMode();
}
