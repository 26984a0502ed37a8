package app.collision;

/**
 * Selectable item with read and write pairs for dimension display flags.
 */
public interface DimensionSettings extends Selectable {
    void setDimensionsVisible(boolean visible);

    boolean isDimensionsVisible();

    boolean isOnlyWalls();

    void setOnlyWalls(boolean onlyWalls);

    boolean isLocked();

    void setDimensioned(boolean dimensioned);
}
