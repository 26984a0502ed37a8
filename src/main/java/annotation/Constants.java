package annotation;

/**
 * Fixed values of the plan drawing.
 */
public final class Constants {
   /** Largest view scale (output pixels per model unit) a zoom may reach. */
   public static final double MAX_SCALE = 40.0D;
   /** Size, in percent of their font size, of labels drawn at a fixed size on the plan. */
   public static final int FIXED_SIZE = 150;
   /** When set, texts keep their own colour code instead of the painter's mapping. */
   public static final boolean USE_FIXED_OFFSET = false;

   private Constants() {
   }
}
