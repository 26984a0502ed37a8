/*
 * Gives each thread one lazily created pair of two-slot double rows to reuse; index must be 0 or
 * 1.
 */
package app.math;

public abstract class ThreadLocalBuffers {

    private static final ThreadLocal buffers = new ThreadLocal();

    public static double[] getRow(int index) {

        double[][] array = (double[][]) buffers.get();

        if (array == null) {
            array = new double[2][2];
            buffers.set(array);

        }

        return array[index];
    }

    /**
     * Returns the shared row itself, so the next fill of that index on this thread overwrites it.
     */
    public static double[] fillRow(int index, double first, double second) {

        double[] arr = getRow(index);

        arr[0] = first;
        arr[1] = second;

        return arr;
    }
}
