/*
 * Holds the mesh part a style acts on; the shape constructor takes the owner id and item index
 * from that part.
 */
package app.style;

import app.render.torus.SceneBuilder;

/**
 * Base style class.
 */
abstract class StyleBase extends Style {
    protected SceneBuilder.MeshPart shape;

    StyleBase(Kind kind, SceneBuilder.MeshPart shape) {
        super(kind, shape.getOwnerId(), shape.getSide());
        this.shape = shape;
    }

    StyleBase(Kind kind, String string) {
        super(kind, string);
    }
}
