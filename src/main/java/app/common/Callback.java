package app.common;

/** Marker of the plan callbacks (app.plan.PlanBase). */
public interface Callback {
}
