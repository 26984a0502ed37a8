/*
 * Abstract base for pipeline Operator implementations, declaring no members of its own.
 */
package flow;

public abstract class AbstractOperator implements pipeline.Operator {}
