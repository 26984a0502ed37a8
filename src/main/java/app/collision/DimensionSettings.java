package app.collision;

/**
 * A selectable item whose editing can be locked: moving, resizing and rotating each have a lock
 * (the three toggles of ModeToggleTool).
 */
public interface DimensionSettings extends Selectable {
    /**
     * True when the item may not be moved.
     */
    boolean isMoveLocked();

    void setMoveLocked(boolean locked);

    /**
     * True when the item's size (a wall's length) may not be changed.
     */
    boolean isLocked();

    void setLocked(boolean locked);

    /**
     * True when the item may not be rotated.
     */
    boolean isRotateLocked();

    void setRotateLocked(boolean locked);
}
