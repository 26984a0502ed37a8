/*
 * Drag element for one LineElement endpoint. attach records the dimension in the change log,
 * snapshots the corner offsets in an EndpointSolver and wraps them in a Solver, and
 * resolvePosition then moves the endpoint through moveEndpoint. attach must run before
 * resolvePosition or setState, since both use the Solver it creates.
 */
package app.dimension;

import annotation.BoundingBox;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.collision.Solver;
import app.diagram.Element;
import app.diagram.PaintFactory;
import app.diagram.RayTracer;
import app.layer.Overlappable;
import app.tools.PreferenceStore;

/**
 * Element that drags one endpoint of a dimension.
 *
 * <p>When attached, the endpoint {@link LineElement} is moved through a {@link Solver},
 * using a ray tracer when the project has a current level.
 */
public class LineRenderer extends Element {
    private final LineElement element;
    private Solver delegate;

    public LineRenderer(LineElement snapper, Dimension indexer) {
        element = snapper;
    }

    @Override
    public void update(Level r) {
    }

    @Override
    public boolean isHitBy(Overlappable shape, Project d, Level r) {
        return false;
    }

    @Override
    public double[] getPoints() {
        double x;
        double y;

        if (element.secondary) {
            x = element.model.x0;
            y = element.model.y0;
        } else {
            x = element.model.x1;
            y = element.model.y1;
        }

        return Element.point(x, y);
    }

    @Override
    public Element attach(Project d, ChangeLog log, PreferenceStore store) {
        log.addDimension(element.model, element.model);

        // Without a current level no tracer is built, and the Solver receives null.
        RayTracer tracer = d.hasCurrentLevel() ? PaintFactory.createOptionalPaint(d, d.getCurrentLevel(), element.model, element.getLabelAnchor()) : null;

        // Building the EndpointSolver here captures the corner offsets as they are before any
        // drag, so each later move rebuilds the corners from that same snapshot.
        delegate = new Solver(new LineElement.EndpointSolver(element), tracer) {
            @Override
            public boolean isTerminal() {
                // Reports terminal once the dimension is shorter than one unit; a length of 0.5,
                // for example, ends solving.
                return element.model.getLength() < 1;
            }

            @Override
            protected void applyPosition(Object handler, double x, double y) {
                applyEndpoint((LineElement.EndpointSolver) handler, x, y);
            }

            protected void applyEndpoint(LineElement.EndpointSolver handler, double x, double y) {
                element.moveEndpoint(handler, x, y);
            }
        };

        return this;
    }

    @Override
    public Point resolvePosition(double x, double y, BoundingBox bounds) {
        // Solves from the endpoint's current position toward (x, y).
        return delegate.solve(element.getX(), element.getY(), x, y, bounds);
    }

    @Override
    public void setState(int maxIterations, boolean guides) {
        Solver solver = delegate;
        solver.maxIterations = maxIterations;
        solver.enabled = guides;
    }
}
