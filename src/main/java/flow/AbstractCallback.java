/*
 * Abstract base for pipeline Callback implementations; declares no members of its own.
 */
package flow;

import pipeline.Callback;

public abstract class AbstractCallback implements Callback {}
