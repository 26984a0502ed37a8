/*
 * Abstract holder of a two-element bounds array that subclasses return.
 */
package annotation;

public abstract class Extent {
   protected final double[] bounds = new double[2];

   public abstract double[] getBounds();
}
