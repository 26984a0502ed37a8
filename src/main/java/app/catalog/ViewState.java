/*
 * Snapshot of six feature flags read from a PurchaseManager. updateFrom refreshes all six flags
 * and returns true when any of five of them has changed.
 */
package app.catalog;

import app.math.PurchaseManager;

public class ViewState {

    private boolean visible;
    private boolean selected;
    private boolean enabled;
    private boolean focused;
    private boolean expanded;
    private boolean compact;

    public ViewState(PurchaseManager manager) {
        // The first update starts from fields that are all false, and its change result is
        // dropped.
        updateFrom(manager);
    }

    public boolean isCompact() {
        return compact;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isFocused() {
        return focused;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean updateFrom(PurchaseManager manager) {
        // compact is left out of this check, so a change in isEessEnabled alone returns false.
        // Example: if the stored flags are all false and isRtkEnabled now returns true, the result
        // is true and visible becomes true.
        boolean damaged = this.expanded != manager.isOhsEnabled() ||
                this.visible != manager.isRtkEnabled() ||
                this.selected != manager.isSelectionEnabled() ||
                this.enabled != manager.isPolygonEnabled() ||
                this.focused != manager.isFocusEnabled();
        // Each getter is called again after the comparison, so the stored values come from a
        // second call.
        expanded = manager.isOhsEnabled();
        visible = manager.isRtkEnabled();
        selected = manager.isSelectionEnabled();
        enabled = manager.isPolygonEnabled();
        focused = manager.isFocusEnabled();
        compact = manager.isEessEnabled();
        return damaged;
    }

}
