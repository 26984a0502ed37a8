package app.furniture;

/**
 * The axis a script symbol declares with #axisY or its x counterpart: the line through the
 * middle of the symbol along its depth (vertical) or its width.
 */
final class AxisHelper {
    final ShapeView owner;
    final boolean horizontal;

    AxisHelper(ShapeView owner, boolean horizontal) {
        this.owner = owner;
        this.horizontal = horizontal;
    }
}
