package app.math;

/**
 * A visitor offered objects one at a time by an {@link UpdateListener}; the listener stops as soon
 * as {@link #accepts(Object)} answers true.
 */
public abstract class Updatable {

	/**
	 * Visits one object; true stops the walk.
	 */
	public abstract boolean accepts(Object item);

	/**
	 * Lets the listener walk its objects through this visitor.
	 */
	public void notifyListener(UpdateListener listener) {
		listener.onNotified(this);
	}

	/**
	 * A source of objects: hands each of them to {@link Updatable#accepts(Object)} until one is
	 * accepted.
	 */
	public interface UpdateListener {
		void onNotified(Updatable visitor);
	}
}
