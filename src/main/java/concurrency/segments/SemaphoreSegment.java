/*
 * One segment of a semaphore's waiter queue. It keeps its own atomic array of cells and can mark a
 * single cell cancelled.
 */
package concurrency.segments;

import J3.i_2;

import f4.C_2;
import f4.F_2;

import java.util.concurrent.atomic.AtomicReferenceArray;

final class SemaphoreSegment extends C_2{
   private final AtomicReferenceArray cells;

   public SemaphoreSegment(long id, SemaphoreSegment prev, int cellCount) {
      super(id, prev, cellCount);
      // The array is sized from SemaphoreConstants.segmentSize(), not from cellCount, so q() and
      // the array length always agree.
      this.cells = new AtomicReferenceArray(SemaphoreConstants.segmentSize());
   }

   public int q() {
      return SemaphoreConstants.segmentSize();
   }

   /**
    * Overwrites the cell with the shared cancelled marker before calling s(), so s() already sees
    * the cancellation.
    */
   public void r(int index, Throwable cause, i_2 context) {
      F_2 marker = SemaphoreConstants.cancelledMarker();
      this.getCells().set(index, marker);
      this.s();
   }

   public String toString() {
      return "SemaphoreSegment[id=" + this.k + ", hashCode=" + this.hashCode() + "]";
   }

   /**
    * Returns the live array itself, so callers read and update cells atomically in place.
    */
   public final AtomicReferenceArray getCells() {
      return this.cells;
   }
}
