/*
 * A SlopeTriangleShape built with its boolean flag set to true.
 */
package app.furniture;

public class FlatShape extends SlopeTriangleShape {
    public FlatShape(int id) {
        super(id, true);
    }
}
