/*
 * Callback given a mesh part and a flag saying whether it is enabled.
 */
package app.render.torus;

public interface DrawCallback {
   void apply(SceneBuilder.MeshPart drawable, boolean enabled);
}
