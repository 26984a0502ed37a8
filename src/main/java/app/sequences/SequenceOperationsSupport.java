package app.sequences;

/**
 * Base of the sequence operation helpers (the parts of one set of static helpers).
 */
abstract class SequenceOperationsSupport {
}
