/*
 * Page is the form surface a Binder2 drives: keyed values, field and command lists, titles,
 * per-key formulas and enabled state.
 */
package app.form;

import app.collision.Project;
import java.util.List;

public interface Page {

    void setCommands(List commands);

    void setEnabled(String key, boolean state);

    Object getValue(String key);

    List getFields();

    void setValue(String key, Object o);

    void submit(List items);

    void setLayoutMode(Project.LayoutMode layoutMode);

    void setFormula(String key, Formula formula);

    void setFields(List list);

    void setTitle(int page);

    void setTitle(CharSequence label);

    /**
     * Entry holds a name with start and end integers; its package-private constructor limits
     * creation to app.form.
     */
    static class Entry {
        public final String name;
        public final int start;
        public final int end;

        Entry(String name, int start, int end) {
            this.name = name;
            this.start = start;
            this.end = end;
        }
    }

}
