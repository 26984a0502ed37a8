/*
 * Acts as the generic controller: refresh stores the page, sets the numeric title and installs the
 * items, and finish submits the page's current fields.
 */
package app.form;

import java.util.ArrayList;

class PageItem implements Binder2 {
    private Page page;
    private final ArrayList items;
    private final int title;

    PageItem(ArrayList items, int title) {
        this.items = items;
        this.title = title;
    }

    @Override
    public void setValue(String property, Object o) {
        page.setValue(property, o);
    }

    @Override
    public Object getValue(String property) {
        return page.getValue(property);
    }

    @Override
    public void onFinish(Page page) {
        page.submit(page.getFields());
    }

    /**
     * Actions are ignored by this controller.
     */
    @Override
    public void onAction(String property, Page page) {

    }

    @Override
    public void refresh(Page page) {
        // setValue and getValue depend on this, because page stays null until the first refresh.
        this.page = page;
        page.setTitle(title);
        page.setFields(items);
    }

}
