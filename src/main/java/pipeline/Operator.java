package pipeline;

/**
 * Marker type of the abstract shell flow.AbstractOperator; its users call no member of it.
 */
public interface Operator {
}
