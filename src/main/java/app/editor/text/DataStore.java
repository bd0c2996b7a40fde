/*
 * Describes a store of PageData items indexed by long, with callbacks registered per index and a
 * lookup of related items.
 */
package app.editor.text;

import com.intellij.openapi.project.Project;

import java.util.List;

public interface DataStore {
    PageData getItem(long p0);
    long getCount();
    Project getProject();
    void addCallback(long p0, ResultHandler2 p1);
    List getRelated(PageData item);
}
