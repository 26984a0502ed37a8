/*
 * Manages a growable array of collector slots, guarded by this object's monitor. allocateSlot
 * searches round-robin from nextIndex and creates slots lazily through the subclass factories.
 * freeSlot releases a slot and, after leaving the lock, resumes whatever continuations the slot
 * hands back.
 */
package app.flow2

import kotlin.coroutines.Continuation

abstract class SharedFlowSlots {
    private var slots: Array<SharedFlowSlot?>? = null

    private var nCollectors = 0

    private var nextIndex = 0

    /**
     * Takes a free slot, creating missing slots and doubling the slot array when all are in use.
     */
    protected fun allocateSlot(): SharedFlowSlot = synchronized(this) {
        val slots = when (val current = this@SharedFlowSlots.slots) {
            null -> createSlotArray(2).also { this@SharedFlowSlots.slots = it }
            else -> if (nCollectors >= current.size) {
                // The array grows only when every slot is taken: 2 slots with 2 collectors become
                // 4, and the loop below fills the new null entries.
                current.copyOf(2 * current.size).also { this@SharedFlowSlots.slots = it }
            } else {
                current
            }
        }
        var index = nextIndex
        var slot: SharedFlowSlot
        while (true) {
            slot = slots[index] ?: createSlot().also { slots[index] = it }
            index++
            if (index >= slots.size) index = 0
            if (slot.tryAllocate(this@SharedFlowSlots)) break
        }
        nextIndex = index
        nCollectors++
        slot
    }

    protected abstract fun createSlot(): SharedFlowSlot

    protected abstract fun createSlotArray(size: Int): Array<SharedFlowSlot?>

    /**
     * Frees a previously allocated slot and resumes the continuations it hands back.
     */
    protected fun freeSlot(slot: SharedFlowSlot) {
        val resumes: Array<Continuation<Unit>?> = synchronized(this) {
            nCollectors--
            if (nCollectors == 0) {
                // With no collectors left, the next search starts again from the first slot.
                nextIndex = 0
            }
            slot.free(this@SharedFlowSlots)
        }
        // Continuations are resumed outside the synchronized block, so resumed code never runs
        // while this monitor is held.
        for (cont in resumes) {
            cont?.resumeWith(Result.success(Unit))
        }
    }

    /**
     * The array is read without locking, so a caller may see it as it was before a concurrent
     * growth.
     */
    protected fun getSlots(): Array<SharedFlowSlot?>? {
        return slots
    }
}
