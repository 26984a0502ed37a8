package app.render.torus;

import app.render.torus.Drawables.Drawable2;

/**
 * Called with a drawable and a flag saying whether it is enabled.
 */
public interface DrawCallback {
   void apply(Drawable2 drawable, boolean enabled);
}
