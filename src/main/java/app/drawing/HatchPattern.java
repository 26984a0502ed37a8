package app.drawing;

/**
 * Provides methods which may be shared between different types of drawing.
 */
public abstract class HatchPattern {
  // holds arrays of size = index + 2; for lower values
  private static final float[][] dashPool = new float[4][];

  static {
    // dashPool[i] has length i+2, so lengths 2 to 5 are available.
    for(int i = 0; i < dashPool.length; i ++) {
      dashPool[i] = new float[i + 2];
    }
  }

  /**
   * Draws vertical and horizontal hatch lines over an area.
   */
  public static void drawHatch(
      final GraphicsSurface out, final double width, final double height, final double dx, final double dy, final double delta, final double x1, final double y1) {
    // Lines are drawn at dx, dx+delta, ... while below width. delta must be positive or the loop
    // never ends.
    for(double dxx = dx; dxx < width; dxx += delta) {
      out.fillRect(dxx + x1, y1, dxx + x1, height + y1);
    }
    for(double dyy = dy; dyy < height; dyy += delta) {
      out.fillRect(x1, dyy + y1, width + x1, dyy + y1);
    }
  }

  /**
   * Returns a shared pool array that the next call with the same length overwrites, e.g. {4,2}
   * with k=2 gives {2,1}. k == 1 returns the input itself. More than 5 steps throws.
   */
  public static float[] scaleDashes(final float[] dashesSteps, final float k) {
    if(dashesSteps == null || dashesSteps.length < 2/*not really a dash*/) {
      return null;
    }
    else if(k == 1F) {
      return dashesSteps;
    }

    final int poolRequest = dashesSteps.length - 2;
    if(poolRequest >= dashPool.length) {
      throw new IllegalStateException();
    }

    final float[] scaled = dashPool[dashesSteps.length - 2];
    for(int i = 0; i < dashesSteps.length; i ++) {
      scaled[i] = dashesSteps[i] / k;
    }

    return scaled;
  }
}
