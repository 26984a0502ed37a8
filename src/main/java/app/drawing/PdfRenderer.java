/*
 * Renders the project's plan onto a single Android PdfDocument page and writes it to a stream. The
 * constructor builds a PlanCanvas over this view, starts the page at the layout's full page size
 * and wraps that page's canvas in a Sized painter. refresh then paints, finishes the page, writes
 * and closes the document, and passes a write failure to the optional ErrorListener. getWidth and
 * getHeight report the content area inside the margins, not the full page. Most other DisplayView
 * callbacks do nothing.
 */
package app.drawing;

import app.helpers.Sized;

import app.tools.PlanController;

import app.collision.Project;

import app.collision.Selectable;

import annotation.Painter.PdfPainter;

import annotation.PlanCanvas;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Export to pdf.
 */
public class PdfRenderer implements GraphicsSurface.DisplayView {
  /**
   * Receives the IOException raised while refresh writes the document to the stream.
   */
  public interface ErrorListener {
    void onError(IOException e);
  }
  private final PlanCanvas canvas;
  private PdfDocument document;
  private final PdfDocument.Page page;

  /**
   * (pt)
   */
  private final int pageWidth;

  /**
   * (pt)
   */
  private final int pageHeight;

  private final Sized renderer;
  private final OutputStream stream;
  private ErrorListener errorListener;
  private final Project options;

  public PdfRenderer(final OutputStream out, final Context ctx, final PdfPainter options, final Project proj, final String fontSize, final PageLayout layout) {
    this.stream = out;
    this.options = proj;
    canvas = new PlanCanvas(this, proj, options);

    // The canvas is told to fit the plan before painting, and a lower level, when the project has
    // one, is set as its layer.
    canvas.markFitNeeded();
    if(proj.hasLowerLevel()) {
      canvas.setLayer(proj.getLowerLevel(), false);
    }

    document = new PdfDocument();
    // Stored sizes come from the content area; the page itself, started below, uses the full
    // layout size.
    pageWidth = layout.contentWidth();
    pageHeight = layout.contentHeight();

    page = document.startPage(new PdfDocument.PageInfo.Builder(layout.pageWidth, layout.pageHeight, 1).create());
    renderer =
        new Sized(new Paint(), page.getCanvas(), ctx, fontSize, 3.333F); // NOPMD
  }

  /**
   * @see DisplayView#drawBitmap(boolean, int[], int, PlanController)
   */
  @Override
  public void applyColor(final boolean clear, final int[] data, final int width, final PlanController controller) {}

  /**
   * @see DisplayView#finish(boolean)
   */
  @Override
  public void refresh(final boolean saved) {
    // The settings flag is toggled before painting and toggled back after, so the settings end as
    // they began; if paint throws, the second toggle does not run.
    options.getSettings().toggle();
    canvas.paint(renderer);
    options.getSettings().toggle();
    // The page must be finished before writeTo; the document is closed whether or not the write
    // succeeded and is not reopened here.
    document.finishPage(page);

    try {
      document.writeTo(stream);
    }
    catch(final IOException e) {
      // With no listener set, a write error is dropped without any report.
      if(errorListener != null) {
        errorListener.onError(e);
      }
    }
    document.close();
  }

  /**
   * @see DisplayView#setFontFamily(int,
   *      boolean, String...)
   */
  @Override
  public void showMessage(final int size, final boolean serif, final String ... sansSerifFont) {}

  /**
   * @see DisplayView#beginPage()
   */
  @Override
  public void redraw() {
  }

  /**
   * @see DisplayView#supportsPrinting()
   */
  @Override
  public boolean isReady() {
    return true;
  }

  /**
   * @see DisplayView#setKeepScreenOn(boolean)
   */
  @Override
  public void setKeepScreenOn(final boolean b) {}

  /**
   * @see DisplayView#applyStyle(Selectable, boolean)
   */
  @Override
  public void reveal(final Selectable elem, final boolean changedOnly) {
    // not needed
  }

  public void setErrorListener(final ErrorListener listener) {
    errorListener = listener;
  }

  /**
   * @see DisplayView#getCanvas()
   */
  @Override
  public PlanCanvas getCanvas() {
    return canvas;
  }

  /**
   * @see DisplayView#getHeight()
   */
  @Override
  public int getHeight() {
    return pageHeight;
  }

  /**
   * @see DisplayView#getWidth()
   */
  @Override
  public int getWidth() {
    return pageWidth;
  }
}
