/*
 * Abstract base for pipeline Sink implementations, declaring no members of its own.
 */
package flow;

public abstract class AbstractSink implements pipeline.Sink {}
