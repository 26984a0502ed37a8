/*
 * Adapts the Layer2.Handle callbacks for subclasses: update passes each value and level to onValue
 * and drops the project, release does nothing, and getStyle returns null.
 */
package app.diagram;

import annotation.ArrowRenderer;
import app.collision.Layer2;
import app.collision.Level;
import app.collision.Project;

public abstract class BaseStrokeListener implements Layer2.Handle {
    protected final int index;

    public BaseStrokeListener(int index) {
        this.index = index;
    }

    @Override
    public void update(double value, Project project, Level level) {
        this.onValue(value, level);
    }

    @Override
    public void release(Level level) {
    }

    @Override
    public ArrowRenderer getStyle() {
        return null;
    }

    protected abstract void onValue(double value, Level level);
}
