package app.sequences;

/**
 * Base of the sequence helper classes (the parts of one set of static helpers).
 */
abstract class SequenceSupport {
}
