/*
 * Turns a block into lazy sequences: buildIterator starts the block as a coroutine tied to a new
 * BuilderIterator, which stores it as its next step.
 */
package app.sequences;

import checks.NullChecks;

import functions.Block;

import intrinsics.CoroutineIntrinsics;

import java.util.Iterator;

abstract class SequenceBuilders {
    public static final Iterator buildIterator(final Block block) {
        NullChecks.checkParameter(block, "block");
        final BuilderIterator iterator = new BuilderIterator();
        // the iterator serves as both receiver and completion of the coroutine
        iterator.setNextStep(CoroutineIntrinsics.createCoroutine(block, iterator, iterator));
        return iterator;
    }

    /**
     * Every iterator() call builds a new iterator and coroutine, so the returned sequence can be
     * traversed more than once.
     */
    public static Sequence sequenceOf(final Block block) {
        NullChecks.checkParameter(block, "block");
        return new Sequence() {
            @Override
            public Iterator iterator() {
                return buildIterator(block);
            }
        };
    }
}
