package app.parcel;

import tasks.Task;

/**
 * This is a single-method contract that returns the Task from the implementation unchanged.
 */
public interface ResultProvider {
    Task getResult();
}
