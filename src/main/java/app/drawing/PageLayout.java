/*
 * Holds an immutable page size and four margins, and gives the space left inside them through
 * contentWidth and contentHeight. The six-argument constructor checks each axis on its own and
 * falls back to 28 for both margins of a pair that would fill the page. The seven-argument
 * constructor first converts raw margins, with a floor.
 */
package app.drawing;

/**
 * Page size and margins.
 */
public class PageLayout {
  public final int pageWidth;
  public final int pageHeight;

  public final int marginTop;

  public final int marginBottom;

  public final int marginLeft;

  public final int marginRight;

  public PageLayout(final int w, final int h, final int mm) {
    this(w, h, mm, mm, mm, mm);
  }

  public PageLayout(final int width, final int height, final int top, final int bottom, final int left, final int right) {
    pageWidth = width;
    pageHeight = height;

    // sanitize margins
    marginTop = top + bottom >= height ? 28 : top; // NOPMD
    // Example: height 100, top 60, bottom 50 gives 110 >= 100, so top and bottom both become 28
    // while left and right are kept if their own sum fits.
    marginBottom = top + bottom >= height ? 28 : bottom; // NOPMD
    marginLeft = left + right >= width ? 28 : left; // NOPMD
    marginRight = left + right >= width ? 28 : right; // NOPMD
  }

  public PageLayout(int width, int height, int top, int bottom, int left, int right, final int defaultMargin) {
    this(width, height, scaledMargin(top, defaultMargin), scaledMargin(bottom, defaultMargin), scaledMargin(left, defaultMargin), scaledMargin(right, defaultMargin));
  }

  private static int scaledMargin(int m, int default_) {
    // Scales by 0.072 and truncates toward zero, then default_ acts as a floor: 500 gives 36,
    // while 100 with default 10 gives 7, raised to 10.
    int margin = (int) (m * 0.072);

    if(default_ > margin) {
      margin = default_;
    }
    return margin;
  }

  public int contentHeight() {
    return pageHeight - marginTop - marginBottom;
  }

  public int contentWidth() {
    return pageWidth - marginLeft - marginRight;
  }
}
